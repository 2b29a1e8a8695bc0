/*
 * Tests going online from the main screen after Session.login. They cover the status in
 * StatusHelper, the LocationDialog, the location-provider registrations and the update alarm,
 * notification 107, and the backend calls recorded by Session.backendLog. Each test starts on
 * MainActivity, which is already waiting for a location. The shadow LocationManager is kept so the
 * tests can count registrations and switch providers off.
 */
package com.jalberix.android.driver.activities;

import android.app.AlarmManager;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import com.jalberix.android.driver.Host;
import com.jalberix.android.driver.R;
import com.jalberix.android.driver.base.BaseActivity;
import com.jalberix.android.driver.enums.Status;
import com.jalberix.android.driver.fragments.LocationDialog;
import com.jalberix.android.driver.receivers.UpdateReceiver;
import com.jalberix.android.driver.utils.StatusHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnlineTest {

    private MainActivity main;
    private StatusHelper status;
    /**
     * Shadow of the system LocationManager, used to count pending-intent registrations per
     * provider and to disable GPS.
     */
    private ShadowLocationManager locations;

    @Before
    public void setUp() throws Exception {
        Session.start();
        main = Session.login("0501111111", "1111").get();
        status = StatusHelper.getInstance(main);
        locations = shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * The main screen's status line, compared against string resources.
     */
    private String message() {
        return Session.text(main.findViewById(R.id.status_text));
    }

    @Test
    public void theDriverGoesOnlineWithAFixPausesAndGoesOffline() throws Exception {
        // The log records requests with their reply codes, such as {"value":"AVAILABLE"} -> 200;
        // it is searched with contains and reset before the last step.
        ByteArrayOutputStream backend = Session.backendLog();
        // The main screen starts waiting for a location: GPS alarm, both providers, the foreground service.
        Host.idleUntil(() -> Session.notification(107) != null);
        assertEquals(Status.WAITING_LOCATION, status.getStatus());
        assertNotNull(Session.dialog(main, LocationDialog.TAG));
        // While waiting, exactly one pending-intent registration exists per provider, GPS and
        // network.
        assertEquals(1, locations.getLocationUpdatePendingIntents(LocationManager.GPS_PROVIDER).size());
        assertEquals(1, locations.getLocationUpdatePendingIntents(LocationManager.NETWORK_PROVIDER).size());
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        // The first scheduled alarm must target UpdateReceiver.
        assertEquals(UpdateReceiver.class.getName(), shadowOf(shadowOf(alarms).getScheduledAlarms().get(0).operation)
                .getSavedIntent().getComponent().getClassName());
        assertEquals(main.getString(R.string.status_wait_location_title), Session.notification(107));

        // Closing the location dialog goes offline: no alarm, no providers.
        Session.dialog(main, LocationDialog.TAG).getDialog().findViewById(R.id.close).performClick();
        Host.idleUntil(() -> Session.dialog(main, LocationDialog.TAG) == null);
        assertEquals(Status.OFFLINE, status.getStatus());
        assertEquals(main.getString(R.string.you_are_offline), message());
        // Going offline must undo everything registered at start: the alarm, every provider
        // registration and notification 107.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertTrue(locations.getLocationUpdatePendingIntents().isEmpty());
        assertNull(Session.notification(107));

        // The online button sends AVAILABLE; the first fix (here through LocationClient) moves to PAUSE.
        main.findViewById(R.id.online).performClick();
        Host.idleUntil(() -> Session.dialog(main, LocationDialog.TAG) != null);
        assertEquals(Status.WAITING_LOCATION, status.getStatus());
        assertTrue(backend.toString().contains("{\"value\":\"AVAILABLE\"} -> 200"));
        // A network fix is enough to leave WAITING_LOCATION; after it the GPS registration is
        // dropped, as the assert below checks.
        Host.fix(LocationManager.NETWORK_PROVIDER, 50.45, 30.52);
        Host.idleUntil(() -> status.getStatus() == Status.PAUSE);
        Host.idleUntil(() -> Session.dialog(main, LocationDialog.TAG) == null);
        assertEquals(main.getString(R.string.you_are_paused), message());
        assertTrue(locations.getLocationUpdatePendingIntents(LocationManager.GPS_PROVIDER).isEmpty());

        // A tap puts the driver online: drivers near loaded, GCM registration sent, the notification follows.
        main.findViewById(R.id.online).performClick();
        Host.idleUntil(() -> status.getStatus() == Status.ONLINE);
        assertEquals(main.getString(R.string.wait_for_order), message());
        assertTrue(main.findViewById(R.id.online).isSelected());
        assertEquals(main.getString(R.string.you_are_online), Session.notification(107));
        // Going online loads the car numbers into the cache and sends updatePushInfo; both happen
        // asynchronously, so the test waits for both.
        Host.idleUntil(() -> main.getBaseApplication().getCacheUtils().loadCarsNumbers() != null
                && backend.toString().contains("updatePushInfo"));

        // A tap while online pauses and tells the server UNAVAILABLE.
        backend.reset();
        main.findViewById(R.id.online).performClick();
        Host.idleUntil(() -> backend.toString().contains("{\"value\":\"UNAVAILABLE\"} -> 200"));
        assertEquals(Status.PAUSE, status.getStatus());
        assertEquals(main.getString(R.string.you_are_paused), message());
    }

    @Test
    public void withoutGpsOrNetworkTheButtonShowsItsDialogInstead() throws Exception {
        // This test starts from OFFLINE by closing the dialog the main screen opened at start.
        Session.dialog(main, LocationDialog.TAG).getDialog().findViewById(R.id.close).performClick();
        Host.idleUntil(() -> status.getStatus() == Status.OFFLINE);

        // With GPS disabled, the tap shows the "NoGPS" dialog, and the no-connection dialog stays
        // absent because a network is still active.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        main.findViewById(R.id.online).performClick();
        Host.idleUntil(() -> Session.dialog(main, "NoGPS") != null);
        assertNull(Session.dialog(main, BaseActivity.NO_CONNECTION_TAG));

        // With no active network, the same tap shows the no-connection dialog instead, and the
        // status stays OFFLINE.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.findViewById(R.id.online).performClick();
        Host.idleUntil(() -> Session.dialog(main, BaseActivity.NO_CONNECTION_TAG) != null);
        assertEquals(Status.OFFLINE, status.getStatus());
    }
}
