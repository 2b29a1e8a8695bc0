/*
 * When StatusHelper reports online, moves an exact ONLINE status to WAITING_LOCATION if the
 * location is not up to date. It then requests a non-forced load of nearby car counts.
 */
package com.jalberix.android.driver.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalberix.android.driver.base.BaseApplication;
import com.jalberix.android.driver.enums.Status;
import com.jalberix.android.driver.services.LoadCarsByCarClassService;
import com.jalberix.android.driver.utils.StatusHelper;

public class UpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        BaseApplication baseApplication = (BaseApplication) context.getApplicationContext();
        StatusHelper statusHelper = StatusHelper.getInstance(baseApplication);

        if (statusHelper.isOnline()) {
            // Only the exact ONLINE status is switched; any other status that isOnline accepts is
            // left as it is.
            if (statusHelper.getStatus() == Status.ONLINE && !statusHelper.locationUpToDate()) {
                statusHelper.setStatus(Status.WAITING_LOCATION);
            }
            // With forceLoad false, LoadCarsByCarClassService returns early when cached car
            // numbers already exist.
            LoadCarsByCarClassService.load(context, false);
        }
    }
}
