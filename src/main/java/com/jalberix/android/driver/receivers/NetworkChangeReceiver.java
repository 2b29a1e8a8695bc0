/*
 * Reacts to connectivity broadcasts by telling StatusHelper that the signal was lost or recovered,
 * judged by NetworkUtils.hasInternet rather than by the intent's extras.
 */
package com.jalberix.android.driver.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalberix.android.driver.base.BaseApplication;
import com.jalberix.android.driver.utils.NetworkUtils;
import com.jalberix.android.driver.utils.StatusHelper;

// To check if internet connection appeared/disappeared
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        StatusHelper statusHelper = StatusHelper.getInstance(context);

        if (!NetworkUtils.hasInternet(context)) {
            statusHelper.signalLost();
        } else {
            statusHelper.signalRecovered();
            BaseApplication baseApplication = (BaseApplication)context.getApplicationContext();
            // goOffline runs on each recovery for as long as offlineStatusDelivered reports false;
            // once it reports true, recovery only updates StatusHelper.
            if (!baseApplication.offlineStatusDelivered()) baseApplication.goOffline();
        }
    }
}
