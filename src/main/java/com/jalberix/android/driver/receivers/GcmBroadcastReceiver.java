package com.jalberix.android.driver.receivers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.jalberix.android.driver.services.GCMIntentService;

/**
 * Hands GCM pushes to GCMIntentService, holding a wake lock until it calls completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName component = new ComponentName(context.getPackageName(), GCMIntentService.class.getName());
        startWakefulService(context, intent.setComponent(component));
        setResultCode(Activity.RESULT_OK);
    }
}
