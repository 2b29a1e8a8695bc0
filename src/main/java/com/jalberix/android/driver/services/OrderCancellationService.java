/*
 * For each intent it handles, logs it and calls orderCancelled on the application's notification
 * utilities.
 */
package com.jalberix.android.driver.services;

import android.content.Intent;

import com.jalberix.android.driver.base.BaseIntentService;
import com.jalberix.android.driver.utils.Log;

public class OrderCancellationService extends BaseIntentService {
	
	private static final String TAG = "OrderCancellationService";

	public OrderCancellationService() {
		super("OrderCancellationService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.i(TAG, "handled orderCancellation");
		getBaseApplication().getNotificationUtils().orderCancelled();
	}

}
