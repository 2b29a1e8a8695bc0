package com.google.android.gms.common;

import android.os.Bundle;

/**
 * Stand-in for Google Play Services' GooglePlayServicesClient: only its callback interfaces.
 */
public interface GooglePlayServicesClient {

    interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }

    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
