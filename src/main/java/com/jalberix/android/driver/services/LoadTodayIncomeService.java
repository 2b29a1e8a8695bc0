/*
 * Fetches the driver's income for the current day from the server API and caches it when started
 * through load(). A one-day period is built, the API returns benefits for it, and the single
 * amount is stored under CacheUtils.DISCRIMINATOR_BENEFITS_BY_DAY before the local INCOME_LOADED
 * broadcast is sent. Any failure is only logged, and no broadcast is sent.
 */
package com.jalberix.android.driver.services;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.jalberix.android.driver.base.BaseApplication;
import com.jalberix.android.driver.base.BaseIntentService;
import com.jalberix.android.driver.utils.CacheUtils;
import com.jalberix.android.driver.utils.DateUtils;
import com.jalberix.android.driver.utils.Log;
import com.jalberix.android.driver.utils.NetworkUtils;
import com.jalberix.server.dao.models.transport.Period;

import java.util.ArrayList;
import java.util.Date;

public class LoadTodayIncomeService extends BaseIntentService {
	
	/**
	 * Action of the local broadcast that is sent only after today's income has been stored in the
	 * cache.
	 */
	public static final String INCOME_LOADED = "income_loaded";
	
	private static final String TAG = "LoadTodayIncomeService";

	public LoadTodayIncomeService() {
		super("LoadTodayIncomeService");
	}


	public static void load(Context context) {
		context.startService(new Intent(context, LoadTodayIncomeService.class));
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.i(TAG, "Received request for loading today's income");
		
		BaseApplication application = getBaseApplication();
		Period todayPeriod = prepareTodayPeriod();
		
		if (!NetworkUtils.hasInternet(application)) {
			Log.e(TAG, "No internet connection");
		} else {
			ArrayList<Integer> result = application.getApi().getBenefits(todayPeriod);
			// A null list means the request failed; only a list with exactly one entry, the total
			// for the one-day period, is accepted.
			if (result == null) {
				Log.e(TAG, "Cannot load income");
			} else if (result.size() != 1) {
				Log.e(TAG, "Income list should contain 1 item. It contains " + result.size());
			} else {
				Integer todayIncome = result.get(0);
				// Stored through the generic single-key store, so each successful load replaces
				// the previously cached figure.
				boolean successfullyStored = application.getCacheUtils().store(CacheUtils.DISCRIMINATOR_BENEFITS_BY_DAY, todayIncome);
				if (!successfullyStored)
					Log.e(TAG, "Cannot store income");
				else
					sendTodayIncomeLoaded();
			}
		}

	}

	private void sendTodayIncomeLoaded() {
		Intent intent = new Intent(INCOME_LOADED);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Runs from the result of clearMillisOfDay on the current server time, taken from DateUtils
	 * rather than the device clock, to one day later.
	 */
	private Period prepareTodayPeriod() {
		Period period = new Period();
		Date now = new Date(DateUtils.getCurrentServerTimeMillis());
		Date todayStart = DateUtils.clearMillisOfDay(now);
		Date tomorrow = DateUtils.shiftDay(todayStart, 1);
		
		period.setTimeFrom(todayStart.getTime());
		period.setTimeTo(tomorrow.getTime());
		return period;
	}

}
