/*
 * Turns incoming location broadcasts into coordinate uploads whenever the driver's status is
 * anything but OFFLINE. onReceive takes the location from one of two extra keys and disables every
 * LocationProvider whose name differs from the key_provider extra. It then starts GPSSenderService
 * with the latitude and longitude as floats.
 */
package com.jalberix.android.driver.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.jalberix.android.driver.enums.LocationProvider;
import com.jalberix.android.driver.enums.Status;
import com.jalberix.android.driver.services.GPSSenderService;
import com.jalberix.android.driver.utils.Log;
import com.jalberix.android.driver.utils.StatusHelper;
import com.jalberix.android.driver.utils.TextUtils;

public class LocationBroadcastReceiver extends BroadcastReceiver {

    public static final String TAG = LocationBroadcastReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (StatusHelper.getInstance(context).getStatus() != Status.OFFLINE) {
            final String provider = intent.getStringExtra("key_provider");
            // The location is looked up first under the Google key and then under the plain
            // "location" key; if neither holds one, nothing is disabled and nothing is sent.
            Location loc = intent.getParcelableExtra("com.google.android.location.LOCATION");
            if (loc == null) {
                loc = intent.getParcelableExtra("location");
            }
            Log.i(TAG, "Location received, " + TextUtils.bundleToString(intent.getExtras()));
            if (loc != null) {
                // A null or unmatched key_provider makes equals false for every constant, so in
                // that case all providers are disabled.
                for (LocationProvider lc : LocationProvider.values()) {
                    if (!lc.name().equals(provider)) {
                        lc.disable(context);
                    }
                }
                handleNewLocation(context, loc);
            }
        }
    }

    private void handleNewLocation(Context context, Location location) {
        // The "lat" and "lon" keys match GPSSenderService.LATITUDE and LONGITUDE, and that service
        // reads them with getFloat, so the float casts are required and drop double precision.
        context.startService(
            new Intent(context, GPSSenderService.class)
                .putExtra("lat", (float) location.getLatitude())
                .putExtra("lon", (float) location.getLongitude())
        );
    }
}
