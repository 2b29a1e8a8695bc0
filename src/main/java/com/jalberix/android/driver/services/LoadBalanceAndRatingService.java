/*
 * Fetches the driver's balance and rating from the server on a worker thread, caches them, and
 * announces success with a local broadcast on the TAG action. Callers start it with load, and
 * listeners subscribe with register and leave with unregister. No internet, a null response or a
 * failed store are only logged, so in those cases listeners receive nothing.
 */
package com.jalberix.android.driver.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.jalberix.android.driver.base.BaseApplication;
import com.jalberix.android.driver.base.BaseIntentService;
import com.jalberix.android.driver.entities.BalanceAndRating;
import com.jalberix.android.driver.utils.Log;
import com.jalberix.android.driver.utils.NetworkUtils;

public class LoadBalanceAndRatingService extends BaseIntentService {

    private static final String TAG = "LoadBalanceAndRatingService";

    /**
     * load adds no extras, so every request performs the same full fetch.
     */
    public static void load(final Context context) {
        context.startService(new Intent(context, LoadBalanceAndRatingService.class));
    }

    public static void register(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
                new IntentFilter(TAG));
    }

    public static void unregister(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    public LoadBalanceAndRatingService() {
        super("LoadBalanceAndRatingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(TAG, "Received request for loading balance and rating");

        BaseApplication baseApplication = getBaseApplication();

        // Checking connectivity first skips the API call entirely when the device has no internet.
        if (!NetworkUtils.hasInternet(baseApplication)) {
            Log.e(TAG, "No internet connection");
        } else {
            BalanceAndRating balanceAndRating = baseApplication.getApi().getBalanceAndRating();
            if (balanceAndRating == null) {
                Log.e(TAG, "Cannot load");
            } else {
                boolean stored = baseApplication
                        .getCacheUtils().storeBalanceAndRating(balanceAndRating);
                // The broadcast is sent only after the cache write returns true, so a listener
                // that reads the cache when it arrives finds the new values.
                if (!stored) Log.e(TAG, "Cannot store");
                else sendSuccess();
            }
        }
    }

    private void sendSuccess() {
        Intent intent = new Intent(TAG);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
