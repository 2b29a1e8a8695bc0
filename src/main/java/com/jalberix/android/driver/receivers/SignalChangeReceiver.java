/*
 * For each broadcast it receives, logs under the "Signal_check" tag and asks the StatusHelper
 * singleton to check the connection; the intent's contents are ignored.
 */
package com.jalberix.android.driver.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalberix.android.driver.utils.Log;
import com.jalberix.android.driver.utils.StatusHelper;

public class SignalChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("Signal_check", "SignalChangeReceiver.onReceive");
        StatusHelper.getInstance(context).checkConnection();
    }
}
