/*
 * Robolectric tests for the push messages a logged-in driver receives. They cover registration
 * when going online, dispatcher messages and call-outs shown as notifications, and funds changes
 * shown as a dialog or a notification. They also cover missed orders using up cancellations, a
 * push with no extras being ignored, and a deleted driver going offline, also after a restart.
 * registered broadcasts a registration id and polls regId until the backend addresses pushes to
 * it. regId probes by sending a dispatcher message and reading the id on the queued push. deliver
 * hands over exactly one queued push and waits for the notification with the given id.
 */
package com.jalberix.android.driver.activities;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.jalberix.android.driver.Host;
import com.jalberix.android.driver.R;
import com.jalberix.android.driver.base.BaseApplication;
import com.jalberix.android.driver.enums.Status;
import com.jalberix.android.driver.utils.CancellationsHelper;
import com.jalberix.android.driver.utils.StatusHelper;
import com.jalberix.server.stub.BackendStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushesTest {

    /**
     * The backend addresses pushes by this form of the driver's number, not the one typed at
     * login.
     */
    private static final String PHONE = "380501111111";

    @Before
    public void setUp() throws Exception {
        Session.start();
    }

    @Test
    public void goingOnlineRegistersForPushesAndTheyShowAsNotifications() throws Exception {
        final MainActivity main = Session.login("0501111111", "1111").get();
        final StatusHelper status = StatusHelper.getInstance(main);
        // A GPS fix must arrive before the status reaches PAUSE. Only after that does tapping
        // online register for pushes.
        Host.fix(LocationManager.GPS_PROVIDER, 50.45, 30.52);
        Host.idleUntil(() -> status.getStatus() == Status.PAUSE);
        main.findViewById(R.id.online).performClick();
        Host.idleUntil(() -> regId() != null);
        assertEquals("com.jalberix.android.driver:YOUR_GCM_SENDER_ID", regId());
        // A new registration id then replaces the first one, and later pushes go to reg-2.
        registered("reg-2");

        // A dispatcher message is posted as notification 9. A call-out is posted as notification
        // 5, whose content intent opens the order-processing screen.
        Host.backend.sendNotification(PHONE, "Зміна тарифів з понеділка");
        deliver(9);
        assertEquals("Зміна тарифів з понеділка", text(notification(9)));
        Host.backend.callOut(PHONE);
        deliver(5);
        assertEquals(main.getString(R.string.msg_client_coming), text(notification(5)));
        assertEquals(OrderProcessingActivity.class.getName(),
                shadowOf(notification(5).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void changeFundsShowsTheDialogOnScreenElseANotificationAndTheCachedBalanceFollows() throws Exception {
        // The controller is kept so the screen can be paused later. While it is resumed, a funds
        // change shows the funds_added dialog instead of a notification.
        ActivityController<MainActivity> controller = Session.login("0501111111", "1111");
        final MainActivity main = controller.get();
        registered("reg-1");

        Host.backend.changeFunds(PHONE, 25);
        Host.deliverPushes();
        Host.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("funds_added") != null);
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("funds_added");
        assertEquals("Баланс изменён на 25 грн. Текущий баланс: 175 грн.", ((TextView) dialog.getView().findViewById(R.id.text)).getText().toString());
        // 25 added gives 175, so the cached balance was 150 before.
        assertEquals(175, balance(), 0);
        assertEquals("175 грн", ((TextView) main.findViewById(R.id.balance_text)).getText().toString());

        // With the screen paused, the same kind of push becomes notification 8. There is no dialog
        // to wait for, so the test waits for the cached balance to go from 175 by -50 to 125.
        controller.pause();
        Host.backend.changeFunds(PHONE, -50);
        Host.deliverPushes();
        Host.idleUntil(() -> balance() == 125);
        assertEquals("Баланс изменён на -50 грн. Текущий баланс: 125 грн.", text(notification(8)));
    }

    @Test
    public void missedOrdersTellThePriceAndTheCancellationsLeftAndNoneLeftBlocksGoingOnline() throws Exception {
        final MainActivity main = Session.login("0501111111", "1111").get();
        registered("reg-1");
        CancellationsHelper cancellations = CancellationsHelper.getInstance(main.getBaseApplication());

        // Each missed order uses one cancellation and gets its own notification id, from 1000
        // upward. The first leaves 2 and says so. The third leaves 0, which turns the status
        // OFFLINE, disables the online button and shows the no_cancellations dialog.
        Host.backend.missedOrder(PHONE, 85);
        deliver(1000);
        assertEquals("Вы пропустили заказ на 85 грн. Осталось: 2 отказа.", text(notification(1000)));
        assertEquals(2, cancellations.getCancellations());

        Host.backend.missedOrder(PHONE, 60);
        deliver(1001);
        Host.backend.missedOrder(PHONE, 70);
        deliver(1002);
        assertEquals(main.getString(R.string.no_cancellations), text(notification(1002)));
        assertEquals(0, cancellations.getCancellations());
        assertEquals(Status.OFFLINE, StatusHelper.getInstance(main).getStatus());
        assertFalse(main.findViewById(R.id.online).isEnabled());
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("no_cancellations"));
    }

    @Test
    public void aPushWithoutExtrasIsIgnoredAndADeletedDriverGoesOfflineForGood() throws Exception {
        final MainActivity main = Session.login("0501111111", "1111").get();
        registered("reg-1");
        final StatusHelper status = StatusHelper.getInstance(main);
        // The notification count is taken first, so the test can show the empty push adds none.
        int shown = notifications().getAllNotifications().size();

        // The receiver holds a wake lock while it handles a push, so its release marks the end of
        // handling. The status must stay WAITING_LOCATION.
        Host.application().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(Host.application().getPackageName()));
        Host.idleUntil(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(Status.WAITING_LOCATION, status.getStatus());
        assertEquals(shown, notifications().getAllNotifications().size());

        // A deleted-driver push sets OFFLINE, disables the online button and shows the deleted
        // text in the status line.
        Host.backend.deleteDriver(PHONE);
        Host.deliverPushes();
        Host.idleUntil(() -> !main.findViewById(R.id.online).isEnabled());
        assertEquals(Status.OFFLINE, status.getStatus());
        assertEquals(main.getString(R.string.driver_deleted), ((TextView) main.findViewById(R.id.status_text)).getText().toString());
    }

    @Test
    public void aDeletedDriverStopsTheGpsAlarmAlsoInAProcessStartedAgain() throws Exception {
        Session.login("0501111111", "1111");
        registered("reg-1");
        AlarmManager alarms = (AlarmManager) Host.application().getSystemService(Context.ALARM_SERVICE);
        // After login a GPS alarm is scheduled. In a restarted process, the deleted-driver push
        // must still cancel it once the status is OFFLINE.
        assertFalse(shadowOf(alarms).getScheduledAlarms().isEmpty());

        Host.restart();
        Host.backend.deleteDriver(PHONE);
        Host.deliverPushes();
        Host.idleUntil(() -> StatusHelper.getInstance(Host.application()).getStatus() == Status.OFFLINE);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    private static float balance() {
        // Reads the balance the app cached, not the one on screen, so it also works while the
        // screen is paused.
        return ((BaseApplication) Host.application()).getCacheUtils().loadBalanceAndRating().getBalance();
    }

    /** Hands GCM's registration message to the app and waits until the backend's pushes go to that id. */
    private static void registered(String regId) throws Exception {
        Host.application().sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION")
                .addCategory(Host.application().getPackageName()).putExtra("registration_id", regId));
        Host.idleUntil(() -> regId.equals(regId()));
    }

    /** The registration id the backend's pushes go to now, found with a dispatcher's notification. */
    private static String regId() {
        // The probe message is only there to learn the address. The result is null when nothing
        // was queued, which the callers treat as not registered yet.
        Host.backend.sendNotification(PHONE, "?");
        List<BackendStub.Push> pushes = Host.backend.takePushes();
        return pushes.isEmpty() ? null : pushes.get(0).regId;
    }

    /** Hands the queued push to the app and waits for the notification it causes. */
    private static void deliver(int id) throws Exception {
        // The count must be exactly 1, so a second or a missing push fails here rather than later.
        assertEquals(1, Host.deliverPushes());
        Host.idleUntil(() -> notification(id) != null);
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) Host.application().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static Notification notification(int id) {
        // Returns null until a notification with that id is posted, which deliver relies on while
        // waiting.
        return notifications().getNotification(id);
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }
}
