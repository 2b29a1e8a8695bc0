/*
 * Switches two location sources on and off and records each one's state in the application's
 * shared preferences. Each constant wraps a controller. GPS asks the system LocationManager for
 * GPS fixes every five seconds, and AGPS goes through LocationClientUtil; both deliver results as
 * a broadcast to LocationBroadcastReceiver, tagged with the provider name. The public enable and
 * disable check the stored flag first, so repeated calls do nothing, and only then call the
 * controller and flip the flag. enableAll and disableAll walk every constant in declaration order.
 */
package com.jalberix.android.driver.enums;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;

import com.jalberix.android.driver.base.BaseApplication;
import com.jalberix.android.driver.receivers.LocationBroadcastReceiver;
import com.jalberix.android.driver.utils.LocationClientUtil;
import com.jalberix.android.driver.utils.Log;

import java.util.concurrent.TimeUnit;

public enum LocationProvider {

    GPS(new LocationProviderController() {
        @Override
        public void enable(Context context) {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Five-second minimum interval and zero minimum distance, so no distance filter
            // applies and updates are limited by time alone.
            lm.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    TimeUnit.SECONDS.toMillis(5),
                    0,
                    createIntent(context, LocationProvider.GPS));
        }

        @Override
        public void disable(Context context) {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // createIntent rebuilds an equivalent PendingIntent, with the same receiver and
            // request code, so the system can match and remove the earlier registration.
            lm.removeUpdates(createIntent(context, LocationProvider.GPS));
        }
    }),

    AGPS(new LocationProviderController() {
        @Override
        public void enable(Context context) {
            // Same five-second interval, routed through LocationClientUtil's shared instance
            // instead of LocationManager.
            LocationClientUtil.getInstance(context).listenLocations(TimeUnit.SECONDS.toMillis(5), createIntent(context, LocationProvider.AGPS));
        }

        @Override
        public void disable(Context context) {
            LocationClientUtil.getInstance(context).stopListeningLocations(createIntent(context, LocationProvider.AGPS));
        }
    });

    /**
     * Extra key under which createIntent stores the provider name, so each broadcast identifies
     * which provider produced it.
     */
    public static final String KEY_PROVIDER = "key_provider";

    private final LocationProviderController delegate;

    LocationProvider(LocationProviderController delegate) {
        this.delegate = delegate;
    }

    /**
     * If preferences already mark this provider enabled, nothing is requested again. The flag is
     * written only after delegate.enable returns, so an exception thrown there leaves it false.
     */
    public void enable(Context context) {
        SharedPreferences settings = getSettings(context);
        if (!enabled(settings)) {
            Log.i("LocationProvider", "provider enabled: " + name());
            delegate.enable(context);
            changeInPrefs(settings, true);
        }
    }

    public void disable(Context context) {
        SharedPreferences settings = getSettings(context);
        // Does nothing when the flag is false, which includes a first run where the key is absent
        // and getBoolean falls back to false.
        if (enabled(settings)) {
            Log.i("LocationProvider", "provider disabled: " + name());
            delegate.disable(context);
            changeInPrefs(settings, false);
        }
    }

    public static void enableAll(Context context) {
        for (LocationProvider lp : values()) {
            lp.enable(context);
        }
    }

    public static void disableAll(Context context) {
        for (LocationProvider lp : values()) {
            lp.disable(context);
        }
    }

    private void changeInPrefs(SharedPreferences settings, boolean enabled) {
        // commit writes synchronously, so the flag is persisted before enable or disable returns.
        settings.edit().putBoolean(getEnabledKey(), enabled).commit();
    }

    private boolean enabled(SharedPreferences settings) {
        return settings.getBoolean(getEnabledKey(), false);
    }

    private String getEnabledKey() {
        // One key per constant, for example "provider_enabled_GPS" and "provider_enabled_AGPS".
        return PROVIDER_ENABLED_KEY + this.name();
    }

    private SharedPreferences getSettings(Context context) {
        // Casts the application context, so the app's Application class must be a BaseApplication.
        return ((BaseApplication) context.getApplicationContext()).getSettings();
    }

    private static PendingIntent createIntent(Context context, LocationProvider provider) {
        Intent intent = new Intent(context, LocationBroadcastReceiver.class);
        intent.putExtra(KEY_PROVIDER, provider.name());
        // The ordinal serves as the request code (GPS 0, AGPS 1), which keeps the two providers'
        // PendingIntents distinct; extras are ignored when matching, so without it both would
        // share one. Flag 0 returns an existing match unchanged, keeping its original extras.
        return PendingIntent.getBroadcast(context, provider.ordinal(), intent, 0);
    }

    public static final String PROVIDER_ENABLED_KEY = "provider_enabled_";

    /**
     * Strategy each constant supplies to perform the actual system registration and removal.
     */
    public interface LocationProviderController {
        void enable(Context context);
        void disable(Context context);
    }
}
