package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.GooglePlayServicesClient;

/**
 * Stand-in for Google Play Services' LocationClient: connects at once and hands its update
 * requests on to the platform LocationManager's network provider (GPS fixes come to the app
 * through its own GPS request).
 */
public class LocationClient {
    private final Context context;
    private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
    private boolean connected;

    /**
     * The failure listener is dropped, so it is never called.
     */
    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
                          GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        this.context = context;
        this.callbacks = callbacks;
    }

    public void connect() {
        connected = true;
        // onConnected runs inside connect here, while Play Services calls it later, after connect
        // has returned.
        callbacks.onConnected(null);
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return false;
    }

    public void requestLocationUpdates(LocationRequest request, PendingIntent callbackIntent) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, request.getInterval(), 0,
                callbackIntent);
    }

    public void removeLocationUpdates(PendingIntent callbackIntent) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        lm.removeUpdates(callbackIntent);
    }
}
