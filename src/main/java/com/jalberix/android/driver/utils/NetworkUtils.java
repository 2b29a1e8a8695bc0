/*
 * Small static checks of device state: whether there is an active, connected, non-roaming data
 * network, and whether the GPS or network location provider is enabled.
 */
package com.jalberix.android.driver.utils;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    public static synchronized boolean hasInternet(Context ctx) {
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // A null active network means no connection, and roaming counts as no internet even when
        // connected.
        return activeNetwork != null && activeNetwork.isConnected() && !activeNetwork.isRoaming();
    }


    public static boolean hasGPS(Context context) {
        LocationManager service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return service.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean hasNetworkProvider(Context context) {
        LocationManager service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return service.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
