package com.google.android.gms.common;

/**
 * Stand-in for Google Play Services' ConnectionResult.
 */
public final class ConnectionResult {
    public static final int SUCCESS = 0;
}
