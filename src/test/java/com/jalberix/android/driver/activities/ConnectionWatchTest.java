/*
 * Exercises the app's reaction to losing the network and to two alarms, each found by the action
 * of its intent: a signal check and an update. setUp logs in and keeps the MainActivity, its
 * StatusHelper and the active NetworkInfo, so that network(true) can restore what network(false)
 * cleared. Every network change is announced with a CONNECTIVITY_ACTION broadcast. fire triggers
 * only the matching alarm through the shadow AlarmManager, and both helpers then idle the host so
 * the assertions see the result.
 */
package com.jalberix.android.driver.activities;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalberix.android.driver.Host;
import com.jalberix.android.driver.R;
import com.jalberix.android.driver.base.BaseActivity;
import com.jalberix.android.driver.enums.Status;
import com.jalberix.android.driver.fragments.LocationDialog;
import com.jalberix.android.driver.utils.StatusHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectionWatchTest {

    /**
     * Action of the alarm that a lost network schedules; the tests find and fire the alarm by this
     * string.
     */
    private static final String CHECK_SIGNAL = "com.jalberix.android.driver.CHECK_SIGNAL";
    /**
     * Action of the update alarm that refreshes the figures and checks how old the last location
     * is.
     */
    private static final String UPDATE = "com.jalberix.android.driver.receiver.poller";

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private StatusHelper status;
    private ShadowConnectivityManager connectivity;
    private NetworkInfo network;

    @Before
    public void setUp() throws Exception {
        Session.start();
        controller = Session.login("0501111111", "1111");
        main = controller.get();
        status = StatusHelper.getInstance(main);
        ConnectivityManager manager = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept before any change, because this is the only way to give the same NetworkInfo back
        // to the shadow later.
        network = manager.getActiveNetworkInfo();
        connectivity = shadowOf(manager);
    }

    /** The network comes or goes, and the system says so. */
    private void network(boolean up) throws Exception {
        connectivity.setActiveNetworkInfo(up ? network : null);
        Host.application().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The condition already holds, so this only runs the work the broadcast queued before the
        // caller asserts.
        Host.idleUntil(() -> true);
    }

    /**
     * Returns the first scheduled alarm whose PendingIntent carries the given action, or null when
     * there is none. The tests use null to see that an alarm was cancelled.
     */
    private ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    private void fire(String action) throws Exception {
        // Only the alarm with this action fires; other scheduled alarms are left alone.
        shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm(action));
        Host.idleUntil(() -> true);
    }

    @Test
    public void aLostConnectionIsReportedAndTheUndeliveredPauseIsRepeatedWhenItIsBack() throws Exception {
        Session.goOnline(main);
        network(false);
        // Right after the loss, notification 107 still says online. Only the signal check switches
        // it to connection problems, opens the no-connection dialog and sets the status text.
        assertEquals(main.getString(R.string.you_are_online), Session.notification(107));
        fire(CHECK_SIGNAL);
        assertEquals(main.getString(R.string.connection_problems), Session.notification(107));
        assertNotNull(Session.dialog(main, BaseActivity.NO_CONNECTION_TAG));
        assertEquals(main.getString(R.string.no_internet_error), Session.text(main.findViewById(R.id.status_text)));

        // The driver taps the notification: the main screen shows the lost-connection dialog.
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Replays the notification's content intent on the same activity, as if the driver had
        // tapped it.
        controller.newIntent(shadowOf(shadowOf(notifications).getNotification(107).contentIntent).getSavedIntent());
        Host.idleUntil(() -> Session.dialog(main, "lostConnectionDialog") != null);

        // A pause without the network is not delivered; it is repeated when the network is back.
        main.findViewById(R.id.online).performClick();
        // The pause is set locally, but offlineStatusDelivered stays false until the network
        // returns, and only then turns true.
        assertEquals(Status.PAUSE, status.getStatus());
        assertFalse(main.getBaseApplication().offlineStatusDelivered());
        network(true);
        Host.idleUntil(main.getBaseApplication()::offlineStatusDelivered);
        assertEquals(main.getString(R.string.you_are_paused), Session.text(main.findViewById(R.id.status_text)));

        // Coordinates going through again close the lost-connection dialog.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        Host.fix(LocationManager.GPS_PROVIDER, 50.45, 30.52);
        // The lost-connection dialog closes once a GPS fix comes in after the network is back.
        Host.idleUntil(() -> Session.dialog(main, "lostConnectionDialog") == null);
    }

    @Test
    public void theSignalCheckStaysQuietWhenTheNetworkIsBackInTimeOrTheDriverIsOffline() throws Exception {
        network(false);
        // Losing the network schedules the signal check, and getting it back before the check
        // fires cancels it.
        assertNotNull(alarm(CHECK_SIGNAL));
        network(true);
        assertNull(alarm(CHECK_SIGNAL));

        // Closing the location dialog leads to OFFLINE. While offline, a signal check that fires
        // leaves notification 107 as it was and opens no no-connection dialog.
        Session.dialog(main, LocationDialog.TAG).getDialog().findViewById(R.id.close).performClick();
        Host.idleUntil(() -> status.getStatus() == Status.OFFLINE);
        network(false);
        fire(CHECK_SIGNAL);
        assertNotEquals(main.getString(R.string.connection_problems), Session.notification(107));
        assertNull(Session.dialog(main, BaseActivity.NO_CONNECTION_TAG));
    }

    @Test
    public void theUpdateAlarmRefreshesTheDriversNearAndDropsAStaleOnline() throws Exception {
        Session.goOnline(main);
        // Drivers near not cached (they go stale after a minute): the alarm loads them again.
        main.getBaseApplication().getCacheUtils().storeCarsNumbers(null);
        fire(UPDATE);
        Host.idleUntil(() -> main.getBaseApplication().getCacheUtils().loadCarsNumbers() != null);
        assertEquals(Status.ONLINE, status.getStatus());

        // The last coordinates sent six minutes ago: back to waiting for a location.
        status.setLastGPSSuccessTime(System.currentTimeMillis() - 6 * 60000L);
        fire(UPDATE);
        assertEquals(Status.WAITING_LOCATION, status.getStatus());
        assertNotNull(Session.dialog(main, LocationDialog.TAG));

        // Not online, the alarm changes nothing.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        Host.fix(LocationManager.GPS_PROVIDER, 50.45, 30.52);
        // This time the fix ends in PAUSE, not ONLINE. The same six-minute-old time then leaves
        // PAUSE unchanged and the online button enabled.
        Host.idleUntil(() -> status.getStatus() == Status.PAUSE);
        status.setLastGPSSuccessTime(System.currentTimeMillis() - 6 * 60000L);
        fire(UPDATE);
        assertEquals(Status.PAUSE, status.getStatus());
        assertTrue(main.findViewById(R.id.online).isEnabled());
    }
}
