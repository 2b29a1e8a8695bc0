package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play Services' GooglePlayServicesUtil: the stand-ins are always there.
 */
public final class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
