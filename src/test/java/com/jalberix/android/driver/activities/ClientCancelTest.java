/*
 * Checks how the app reacts when a client cancels an order the driver holds. Each test moves an
 * order forward through OrderFlow, cancels it at Host.backend, and then calls drive to report a
 * position; the reply to that position is where the cancellation appears. Session.start runs
 * before each test and OrderFlow.close after it. The cases cover a refused step, the
 * OrderCancelled dialog, a notification when no order screen is in front, a second cancellation on
 * the same screen, and an offer dropped before acceptance.
 */
package com.jalberix.android.driver.activities;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;

import com.jalberix.android.driver.Host;
import com.jalberix.android.driver.R;
import com.jalberix.android.driver.fragments.MovingToClientFragment;
import com.jalberix.android.driver.fragments.NewOrderFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.jalberix.android.driver.activities.OrderFlow.app;
import static com.jalberix.android.driver.activities.OrderFlow.drive;
import static com.jalberix.android.driver.activities.OrderFlow.text;
import static com.jalberix.android.driver.activities.OrderFlow.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClientCancelTest {

    @Before
    public void setUp() throws Exception {
        Session.start();
    }

    @After
    public void tearDown() {
        OrderFlow.close();
    }

    @Test
    public void theNextCoordinateReplyWithoutTheRideShowsTheCancelledDialog() throws Exception {
        // The order is already accepted here, so after cancelOrder the backend treats it as
        // cancelled while the app still holds it.
        OrderProcessingActivity activity = OrderFlow.accepted();
        Host.backend.cancelOrder(OrderFlow.PHONE);
        // A step the stand-in refuses meanwhile only tells of the error.
        view(activity, R.id.next).performClick();
        // The toast comes from background work, so the test waits for its text. The fragment check
        // shows that a refused step leaves the order where it was.
        Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app().getString(R.string.error_while_data_transfering), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getPrimaryFragment() instanceof MovingToClientFragment);

        // The cancellation dialog appears only after this coordinate exchange, not after the
        // refused step.
        drive(50.46, 30.53);
        View dialog = Session.shown(activity, "OrderCancelled");
        assertEquals(app().getString(R.string.order_cancelled_by_client), text(dialog, R.id.text));
        dialog.findViewById(R.id.ok).performClick();
        // Confirming the dialog clears the order the app was processing.
        assertNull(app().getProcessingOrder());
        OrderFlow.launch(MainActivity.class);
    }

    @Test
    public void withNoOrderScreenUpItIsANotificationAndTheScreenTellsItOnReturn() throws Exception {
        ActivityController<OrderProcessingActivity> screen = OrderFlow.offer();
        OrderFlow.accept(screen.get());
        // Pausing and stopping the screen leaves no order screen in front, so the cancellation has
        // to arrive as a notification.
        screen.pause().stop();
        Host.backend.cancelOrder(OrderFlow.PHONE);
        drive(50.46, 30.53);
        Host.idleUntil(() -> cancelled() != null);
        assertEquals(app().getString(R.string.client_cancelled_order), shadowOf(cancelled()).getContentText());
        // The notification's content intent opens MainActivity, not the order screen.
        assertEquals(MainActivity.class.getName(), shadowOf(cancelled().contentIntent).getSavedIntent().getComponent().getClassName());

        // Bringing the same screen back shows the dialog that the cancellation left waiting.
        screen.start().resume();
        Session.shown(screen.get(), "OrderCancelled").findViewById(R.id.ok).performClick();
        OrderFlow.launch(MainActivity.class);
    }

    @Test
    public void aNewOrderOfferedOverTheCancelledDialogIsToldOfItsOwnCancellation() throws Exception {
        ActivityController<OrderProcessingActivity> screen = OrderFlow.offer();
        OrderProcessingActivity activity = OrderFlow.accept(screen.get());
        Host.backend.cancelOrder(OrderFlow.PHONE);
        drive(50.46, 30.53);
        Session.shown(activity, "OrderCancelled");

        // An offer over the dialog shows the order the screen still holds, until its time runs out.
        Host.backend.offer(OrderFlow.PHONE, null);
        Host.deliverPushes();
        // The offer reaches the existing screen through newIntent. Idling 40 seconds of
        // main-looper time lets the offer run out, after which the app no longer holds an order.
        screen.newIntent(OrderFlow.requested(OrderProcessingActivity.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        Host.idleUntil(() -> app().getProcessingOrder() == null);
        // The expired offer is cancelled at the backend too, so only the next offer is live.
        Host.backend.cancelOrder(OrderFlow.PHONE);

        // The next order is taken on the same screen, and its client cancels it too.
        Host.backend.offer(OrderFlow.PHONE, null);
        Host.deliverPushes();
        screen.newIntent(OrderFlow.requested(OrderProcessingActivity.class));
        // The second order is accepted on the same activity that already showed one OrderCancelled
        // dialog, and its own cancellation must raise a new one.
        OrderFlow.accept(OrderFlow.await(activity, NewOrderFragment.class));
        Host.backend.cancelOrder(OrderFlow.PHONE);
        drive(50.47, 30.53);
        Session.shown(activity, "OrderCancelled");
    }

    /**
     * Scans the active notifications for the one whose title is notification_order_cancelled. It
     * returns null until that notification is posted, which is the condition idleUntil polls on.
     */
    private static Notification cancelled() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification shown : manager.getActiveNotifications()) {
            if (app().getString(R.string.notification_order_cancelled).equals(shadowOf(shown.getNotification()).getContentTitle())) {
                return shown.getNotification();
            }
        }
        return null;
    }

    @Test
    public void anOfferTheClientDropsIsNotTakenForACancelledOrderAndItsAcceptIsRefused() throws Exception {
        OrderProcessingActivity activity = OrderFlow.offered();
        Host.backend.cancelOrder(OrderFlow.PHONE);
        drive(50.46, 30.53);
        // Cancelled before acceptance, the order stays UNCONFIRMED and no OrderCancelled dialog
        // appears. Tapping next then only produces the error toast, and the order info stays
        // visible.
        assertEquals("UNCONFIRMED", app().getProcessingOrderStatus());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("OrderCancelled"));
        view(activity, R.id.next).performClick();
        Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app().getString(R.string.error_while_data_transfering), ShadowToast.getTextOfLatestToast());
        assertTrue(view(activity, R.id.order_info).isShown());
    }
}
