/*
 * Uploads GPS coordinates and acts on the server's reply. onStartCommand either puts the service
 * in the foreground with the online notification, or takes lat/lon extras and, unless the status
 * is OFFLINE, runs GPSSenderAsyncTask, which reports back through onResult. A non-FAIL result
 * records the success time, sends a local broadcast on the TAG action and reconciles the app's
 * processing-order status with the ride info. No ride can mean a client cancellation, a ride the
 * app does not track triggers an order sync, and CITY_RIDE or PAUSED push price and distance to
 * local listeners.
 */
package com.jalberix.android.driver.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.jalberix.android.driver.asynctasks.GPSSenderAsyncTask;
import com.jalberix.android.driver.asynctasks.callbacks.ResultHandler;
import com.jalberix.android.driver.base.BaseApplication;
import com.jalberix.android.driver.entities.SendCoordinatesResult;
import com.jalberix.android.driver.enums.Status;
import com.jalberix.android.driver.utils.Log;
import com.jalberix.android.driver.utils.NotificationUtils;
import com.jalberix.android.driver.utils.StatusHelper;
import com.jalberix.server.dao.models.transport.LatLon;
import com.jalberix.server.dao.models.transport.ShortRideInfoForDriver;

public class GPSSenderService extends Service
        implements ResultHandler<SendCoordinatesResult> {

    private static final String TAG = "GPSSenderService";

    private BaseApplication baseApplication;

    /**
     * -1 marks a missing coordinate, so a real latitude or longitude of exactly -1.0 is also
     * treated as missing.
     */
    private static final float DEFAULT_VALUE = -1f;
    public static final String START_FOREGROUND = "start_foreground";

    // Receives a broadcast each time coordinates are sent successfully
    public static void register(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
            new IntentFilter(TAG));
    }

    public static void unregister(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        baseApplication = (BaseApplication) getApplication();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Android restarts a START_STICKY service with a null intent, and in that case nothing is
        // done here.
        if (intent != null) {
            if (intent.getBooleanExtra(START_FOREGROUND, false)) {
                // Run in foreground with the online notification
                startForeground(NotificationUtils.STATUS_NOTIFICATION_ID,
                    baseApplication.getNotificationUtils().getOnlineNotification(Status.WAITING_LOCATION));
            } else {
                handleCoordinates(intent);
            }
        }
        return START_STICKY;
    }

    private void handleCoordinates(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // getFloat returns DEFAULT_VALUE when the key is absent or was stored as a different
            // type, so a coordinate stored as a double is treated as missing.
            float lat = bundle.getFloat(LATITUDE, DEFAULT_VALUE);
            float lon = bundle.getFloat(LONGITUDE, DEFAULT_VALUE);

            // Send coordinates
            if (lat != DEFAULT_VALUE && lon != DEFAULT_VALUE
                    && StatusHelper.getInstance(baseApplication).getStatus() != Status.OFFLINE) {
                new GPSSenderAsyncTask(baseApplication.getApi(), this,
                    new LatLon(lat, lon)).execute();
            }
        }
    }

    @Override
    public void onResult(SendCoordinatesResult result) {
        // A FAIL response is dropped entirely: no success time is recorded, no broadcast is sent
        // and no order state changes.
        if (result.serverResponse == SendCoordinatesResult.ServerResponse.FAIL) return;

        ShortRideInfoForDriver rideInfo = result.rideInfo;

        baseApplication = (BaseApplication) getApplication();

        StatusHelper.getInstance(baseApplication).setLastGPSSuccessTime(System.currentTimeMillis());

        // Send success broadcast
        sendGPSSendingSuccess();

        Log.i(TAG, "Coordinates sent successfully");
        if (rideInfo == null) {
            // Example: the processing status is "CITY_RIDE" and the server returns no ride, so
            // "order_cancelled" is broadcast and the status becomes CANCELLED_BY_CLIENT. If the
            // status is UNCONFIRMED, only the notification switches to ONLINE.
            if (baseApplication.isProcessingOrder()) {
                if (!baseApplication.getProcessingOrderStatus().equals("UNCONFIRMED")) {
                    sendOrderCancellation();
                    baseApplication.setProcessingOrderStatus("CANCELLED_BY_CLIENT");
                }
                baseApplication.getNotificationUtils().changeOnlineMessage(Status.ONLINE);
            }
        } else {
            String status = rideInfo.getStatus();
            Log.i(TAG, "Received status: " + status);
            // The server reports a ride while the app holds no processing order, so the current
            // order is fetched through LoadOrderService.
            if (!baseApplication.isProcessingOrder()) {
                // Sync order
                LoadOrderService.loadCurrentOrder(baseApplication);
            } else {
                baseApplication.setProcessingOrderStatus(rideInfo.getStatus());
                // The server's status is always stored, but only CITY_RIDE and PAUSED send price
                // and distance to local listeners.
                if ("CITY_RIDE".equals(status) || "PAUSED".equals(status)) {
                    sendRideInfoUpdate(rideInfo);
                }
            }
        }
    }

    private void sendGPSSendingSuccess() {
        Intent intent = new Intent(TAG);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendRideInfoUpdate(ShortRideInfoForDriver rideInfo) {
        Intent intent = new Intent("update");
        intent.putExtra("price", rideInfo.getPrice());
        intent.putExtra("distance", rideInfo.getDistance());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendOrderCancellation() {
        Log.i(TAG, "sendOrderCancellation");
        Intent intent = new Intent("order_cancelled");
        // An ordered broadcast limited to this app's package, with no receiver permission.
        intent.setPackage(baseApplication.getPackageName());
        baseApplication.sendOrderedBroadcast(intent, null);
    }

    public static final String LATITUDE = "lat";
    public static final String LONGITUDE = "lon";
}
