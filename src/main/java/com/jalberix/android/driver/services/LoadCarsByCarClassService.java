/*
 * Loads the counts of nearby drivers per car class and stores them through CacheUtils. Unless the
 * request is forced, any existing cached DriversNearMe ends it early. A successful fetch and store
 * is announced with a local broadcast on "cars_loaded". Nothing is done while the application
 * reports offline.
 */
package com.jalberix.android.driver.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.jalberix.android.driver.base.BaseApplication;
import com.jalberix.android.driver.base.BaseIntentService;
import com.jalberix.android.driver.entities.DriversNearMe;
import com.jalberix.android.driver.utils.Log;
import com.jalberix.android.driver.utils.NetworkUtils;

public class LoadCarsByCarClassService extends BaseIntentService {

    private static final String TAG = "LoadCarsByCarClassService";
    /**
     * FORCE_LOAD is the extra key read in onHandleIntent; CARS_LOADED is the action shared by
     * register and sendSuccess.
     */
    private static final String FORCE_LOAD = "force_load";
    private static final String CARS_LOADED = "cars_loaded";

    public static void load(final Context context, boolean forceLoad) {
        Intent loadDrivers = new Intent(context, LoadCarsByCarClassService.class);
        loadDrivers.putExtra(FORCE_LOAD, forceLoad);
        context.startService(loadDrivers);
    }

    public static void register(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
                new IntentFilter(CARS_LOADED));
    }

    public static void unregister(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    public LoadCarsByCarClassService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(TAG, "Received request for loading cars with tariff within radius");

        BaseApplication baseApplication = getBaseApplication();

        // The offline check comes before the force flag is read, so forced loads are skipped too
        // while the app is offline.
        if (!baseApplication.isOnline()) {
            Log.i(TAG, "Application is offline");
        } else {
            boolean forceLoad = intent.getBooleanExtra(FORCE_LOAD, false);
            // Example: load(ctx, false) with cached numbers returns here with no network call and
            // no broadcast, while load(ctx, true) goes to the server even when a cache exists.
            if (!forceLoad) {
                DriversNearMe cachedCarsNumbers = getBaseApplication().getCacheUtils().loadCarsNumbers();
                if (cachedCarsNumbers != null) {
                    return;
                }
            }

            if (!NetworkUtils.hasInternet(baseApplication)) {
                Log.e(TAG, "No internet connection");
            } else {
                DriversNearMe carsNumbers = baseApplication.getApi().getDriversNearMeByClasses();
                if (carsNumbers == null) {
                    Log.e(TAG, "Cannot load cars numbers");
                } else {
                    boolean stored = baseApplication.getCacheUtils().storeCarsNumbers(carsNumbers);
                    // The success broadcast follows a confirmed store, so listeners can read the
                    // new counts from the cache.
                    if (!stored) Log.e(TAG, "Cannot store cars numbers");
                    else sendSuccess();
                }
            }
        }
    }

    private void sendSuccess() {
        Intent intent = new Intent(CARS_LOADED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
