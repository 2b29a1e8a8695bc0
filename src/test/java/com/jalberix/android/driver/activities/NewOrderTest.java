/*
 * Tests the new-order offer screen reached through OrderFlow.offered: the notification and the
 * looping horn, acceptance with an arrival time, the countdown label and its expiry, and declining
 * through the "cancel" dialog. setUp starts a Session and records every MediaPlayer that
 * Robolectric creates, so horn() can take the last one as the offer's sound. tearDown closes the
 * activities OrderFlow launched, so that their receivers hear nothing from the next test.
 */
package com.jalberix.android.driver.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;

import com.jalberix.android.driver.Host;
import com.jalberix.android.driver.R;
import com.jalberix.android.driver.fragments.MovingToClientFragment;
import com.jalberix.android.driver.fragments.NewOrderFragment;
import com.jalberix.android.driver.utils.DateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.jalberix.android.driver.activities.OrderFlow.app;
import static com.jalberix.android.driver.activities.OrderFlow.text;
import static com.jalberix.android.driver.activities.OrderFlow.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewOrderTest {

    /**
     * Filled by the ShadowMediaPlayer create listener, in creation order.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Session.start();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void tearDown() {
        OrderFlow.close();
    }

    private MediaPlayer horn() {
        // The horn is taken to be the most recently created player; this throws if no player was
        // created.
        return players.get(players.size() - 1);
    }

    @Test
    public void anOrderPushShowsTheOfferWithHornAndIsAcceptedWithAnArrivalTime() throws Exception {
        final OrderProcessingActivity activity = OrderFlow.offered();
        assertTrue(activity.getPrimaryFragment() instanceof NewOrderFragment);
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(app().getString(R.string.notification_new_order),
                shadowOf(notifications.getActiveNotifications()[0].getNotification()).getContentTitle());
        // While the offer waits, the horn must be both playing and looping.
        assertTrue(horn().isPlaying() && horn().isLooping());
        assertEquals("85 грн", text(activity, R.id.price));
        assertEquals("• КИЇВ, ХРЕЩАТИК, 22, П.1\n", text(activity, R.id.from));

        view(activity, R.id.next).performClick();
        Host.idleUntil(() -> view(activity, R.id.timeButtons).isShown());
        // Pressing next stops the horn and replaces the order info with the arrival-time buttons.
        assertFalse(horn().isPlaying() || view(activity, R.id.order_info).isShown());
        view(activity, R.id.time10).performClick();
        OrderFlow.await(activity, MovingToClientFragment.class);
        long time = app().getProcessingOrder().getTime();
        // time10 puts the arrival about 10 minutes ahead: the difference must lie in (590000,
        // 600000] ms, between 9 min 50 s and 10 min from now, which allows for the time the test
        // itself took.
        assertTrue(time - System.currentTimeMillis() > 590000 && time - System.currentTimeMillis() <= 600000);
        assertEquals(DateUtils.format_HH_MM(time), text(activity, R.id.time));
        assertEquals("MOVING_TO_CLIENT", app().getProcessingOrderStatus());
    }

    @Test
    public void theCountdownNamesItsSecondsInRussianAndTheOfferIsDroppedWhenItRunsOut() throws Exception {
        OrderProcessingActivity activity = OrderFlow.offered();
        // Each pass reads the number, builds the expected Russian plural and advances one second,
        // so 12 consecutive values are checked.
        for (int i = 0; i < 12; i++) {
            int left = Integer.parseInt(text(activity, R.id.timer));
            // Examples: 21 gives "секунда" because it ends in 1 but not 11; 23 gives "секунды"; 12
            // ends in 2 but falls in 12–14, so it gives "секунд", as do 5 and 11.
            String unit = left % 10 == 1 && left % 100 != 11 ? "секунда"
                    : left % 10 >= 2 && left % 10 <= 4 && (left % 100 < 12 || left % 100 > 14) ? "секунды" : "секунд";
            assertEquals(left + " " + unit, text(activity, R.id.label_timer));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Thirty more seconds run the countdown past zero: the horn stops, the processing order is
        // cleared and the app asks for MainActivity, which launch waits for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(horn().isPlaying());
        assertNull(app().getProcessingOrder());
        OrderFlow.launch(MainActivity.class);
    }

    @Test
    public void declineAsksWithTheCancellationsLeftAndSendsNo() throws Exception {
        final OrderProcessingActivity activity = OrderFlow.offered();
        // The first dialog is dismissed with its cancel button, so the offer stays and the horn
        // keeps playing.
        view(activity, R.id.cancel).performClick();
        Session.shown(activity, "cancel").findViewById(R.id.cancel).performClick();
        Host.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("cancel") == null);
        assertTrue(horn().isPlaying());

        view(activity, R.id.cancel).performClick();
        // Confirming with OK declines the offer and clears the order; the count left drops from 3
        // for this offer to 2 for the next one.
        assertEquals("Отказаться от заказа? Осталось: 3 отказа.", text(Session.shown(activity, "cancel"), R.id.text));
        Session.shown(activity, "cancel").findViewById(R.id.ok).performClick();
        Host.idleUntil(() -> app().getProcessingOrder() == null);
        OrderFlow.launch(MainActivity.class);
        // The stand-in ended the order on the "n": a new one can be offered, with one cancellation fewer.
        Host.backend.offer(OrderFlow.PHONE, null);
        Host.deliverPushes();
        // deliverPushes hands the new offer to the app, which requests OrderProcessingActivity
        // again; launch waits for that request.
        OrderProcessingActivity again = OrderFlow.launch(OrderProcessingActivity.class);
        view(again, R.id.cancel).performClick();
        assertEquals("Отказаться от заказа? Осталось: 2 отказа.", text(Session.shown(again, "cancel"), R.id.text));
    }
}
