/*
 * Handles Google Cloud Messaging intents on an IntentService worker thread. onHandleIntent sorts
 * each intent by message type: send errors and deletions are only logged, and regular messages are
 * dispatched by their "dataType" extra in handleMessage. Any other intent with a non-empty
 * registration_id is sent to the server through updateGcm. Every branch, including empty extras,
 * ends by releasing the wake lock held for the intent by GcmBroadcastReceiver.
 */
package com.jalberix.android.driver.services;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.jalberix.android.driver.base.BaseIntentService;
import com.jalberix.android.driver.receivers.GcmBroadcastReceiver;
import com.jalberix.android.driver.utils.DeletedDriverHelper;
import com.jalberix.android.driver.utils.Log;

public class GCMIntentService extends BaseIntentService {
    // use
    //    GoogleCloudMessaging.getInstance()
    // for work with C2D messages and device registration

    public GCMIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // Missing or empty extras go straight to the wake-lock release and do no other work.
        if (extras == null || extras.isEmpty()) {
            ; // skip this case
        } else if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
            Log.i("GCMIntentService", "MESSAGE_TYPE_SEND_ERROR");
        } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
            Log.i("GCMIntentService", "MESSAGE_TYPE_DELETED");
        } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            // If it's a regular GCM message, do some work.
            Log.i("GCMIntentService", "Received push message");
            Log.i("onHandleIntent()", "Received: " + extras.toString());
            String dataType = extras.getString("dataType");
            String data = extras.getString("value");
            handleMessage(dataType, data);
        } else {
            // This branch is reached for message types other than the three checked, null
            // included. extras is non-null here because the first branch excluded null.
            String regid = intent.getExtras().getString("registration_id");

            if (regid == null || regid.equals("")) {
                // unknown message incoming...
            } else {
                // update GCM for user

                if (getBaseApplication().getApi().updateGcm(regid) == true) {
                    Log.i("GCMIntentService", "GCM updated");
                } else {
                    Log.e("GCMIntentService", "Cannot update GCM register_id");
                }
            }
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void handleMessage(String dataType, String data) {
        // Setting UNCONFIRMED before loading the order keeps GPSSenderService.onResult from
        // broadcasting a client cancellation while the server reports no ride for the new order.
        if ("order".equals(dataType)) {
            getBaseApplication().setProcessingOrderStatus("UNCONFIRMED");
            // value must be a decimal integer; Integer.valueOf throws NumberFormatException for
            // null or other text.
            Integer orderId = Integer.valueOf(data);
            LoadOrderService.loadOrderById(getBaseContext(), orderId);
        } else if ("driver_deleted".equals(dataType)) {
            DeletedDriverHelper.setDeleted(getBaseApplication(), true);
        } else if ("change_funds".equals(dataType) || "custom_notification".equals(dataType) ||
                "missed_order".equals(dataType) || "go_out".equals(dataType)) {
            getBaseApplication().getNotificationUtils().soundPositive();
            // These four types play a positive sound and are re-sent as an ordered broadcast
            // limited to this package, with dataType and value under the keys they arrived with.
            // Any other dataType is ignored.
            sendOrderedBroadcast(
                    new Intent("com.jalberix.android.driver.NOTIFICATION").setPackage(getPackageName())
                            .putExtra("dataType", dataType).putExtra("value", data), null
            );
        }
    }

}
