/*
 * Starts OrderCancellationService for every broadcast it receives and ignores the intent's action
 * and extras.
 */
package com.jalberix.android.driver.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalberix.android.driver.services.OrderCancellationService;
import com.jalberix.android.driver.utils.Log;

public class OrderCancellationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("OrderCancellationBroadcastReceiver", "received sendOrderCancellation");
        context.startService(new Intent(context, OrderCancellationService.class));
    }
}
