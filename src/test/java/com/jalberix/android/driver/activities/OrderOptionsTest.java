/*
 * Tests the in-ride options on the order screen, each reached through OrderFlow.withPassenger.
 * They cover waiting with its staying timer, the city ride on phone and large screens, the
 * features list, the hotline call, the wrecked ending and the driver's cancellation with the count
 * left. Each test starts a Session and closes OrderFlow's activities afterwards. Prices and
 * statuses are read from the primary fragment's views and from the application's processing order.
 */
package com.jalberix.android.driver.activities;

import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.jalberix.android.driver.Host;
import com.jalberix.android.driver.R;
import com.jalberix.android.driver.fragments.MapFragment;
import com.jalberix.android.driver.fragments.WithClientCityRidePhoneFragment;
import com.jalberix.android.driver.fragments.WithClientCityRideTabletFragment;
import com.jalberix.android.driver.utils.CancellationsHelper;
import com.jalberix.android.driver.views.HotLineCallButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import static com.jalberix.android.driver.activities.OrderFlow.app;
import static com.jalberix.android.driver.activities.OrderFlow.drive;
import static com.jalberix.android.driver.activities.OrderFlow.option;
import static com.jalberix.android.driver.activities.OrderFlow.text;
import static com.jalberix.android.driver.activities.OrderFlow.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderOptionsTest {

    @Before
    public void setUp() throws Exception {
        Session.start();
    }

    @After
    public void tearDown() {
        OrderFlow.close();
    }

    /** The price the staying dialog shows after a little real time (its and the stand-in's clock) and a tick. */
    private static float priceLater(View staying) throws Exception {
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Parses a label such as "1,50 грн" as 1.50 by dropping the currency suffix and turning
        // the decimal comma into a point.
        return Float.parseFloat(text(staying, R.id.price).replace(" грн", "").replace(',', '.'));
    }

    @Test
    public void waitingShowsTheStayingDialogAndGoResumesWithTheAnsweredPrice() throws Exception {
        OrderProcessingActivity activity = OrderFlow.withPassenger();
        option(activity, R.string.staying);
        View staying = Session.shown(activity, "staying_timer");
        Host.idleUntil(() -> staying.findViewById(R.id.label).isShown());
        assertEquals("Ожидание: 1,50 грн/мин", text(staying, R.id.label));
        // Opening the waiting option pauses the order as PAUSED_FROM_WITH_PASSENGER.
        assertEquals("PAUSED_FROM_WITH_PASSENGER", app().getProcessingOrderStatus());
        float first = priceLater(staying);
        // Two readings, each taken about a second later, must be positive and rising, which shows
        // the timer charges while waiting.
        assertTrue(first > 0 && priceLater(staying) > first);

        // Go closes the timer dialog and returns the order to WITH_PASSENGER with the price the
        // answer brought.
        staying.findViewById(R.id.go).performClick();
        Host.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("staying_timer") == null);
        // The stand-in adds the waiting to the 85 and rounds up.
        assertEquals("86 грн", text(activity, R.id.price));
        assertEquals("WITH_PASSENGER", app().getProcessingOrderStatus());
    }

    @Test
    public void aCityRideFollowsThePriceAndDistanceOfTheCoordinateReplies() throws Exception {
        OrderProcessingActivity activity = OrderFlow.withPassenger();
        option(activity, R.string.lay_city_ride);
        OrderFlow.await(activity, WithClientCityRidePhoneFragment.class);
        // Before any coordinate reply the price shows 0; the first reply brings in the base 85.
        assertEquals("0 грн", text(activity, R.id.price));
        // 1,1 km a fix at the STANDART 5,5 a km on top of the 85
        drive(50.46, 30.52);
        // Each fix moves 0.01° of latitude, about 1.1 km: 85 + 1.1 × 5.5 = 91.05 is shown as 92.
        assertEquals("92 грн", text(activity, R.id.price));
        assertEquals("1,1 км", text(activity, R.id.distance));
        drive(50.47, 30.52);
        // 85 + 2.2 × 5.5 = 97.1, shown as 98.
        assertEquals("98 грн", text(activity, R.id.price));
        assertEquals("2,2 км", text(activity, R.id.distance));

        // Waiting in a city ride goes back to it.
        option(activity, R.string.staying);
        View staying = Session.shown(activity, "staying_timer");
        // Waiting from a city ride gives PAUSED rather than PAUSED_FROM_WITH_PASSENGER, and go
        // returns to CITY_RIDE.
        assertEquals("PAUSED", app().getProcessingOrderStatus());
        staying.findViewById(R.id.go).performClick();
        Host.idleUntil(() -> "CITY_RIDE".equals(app().getProcessingOrderStatus()));
    }

    @Test
    @Config(qualifiers = "large")
    public void onALargeScreenTheCityRideHasItsTabletScreenAndARefusedWaitChangesNothing() throws Exception {
        OrderProcessingActivity activity = OrderFlow.withPassenger();
        option(activity, R.string.lay_city_ride);
        OrderFlow.await(activity, WithClientCityRideTabletFragment.class);
        GoogleMap map = ((MapFragment) activity.getSecondaryFragment()).getMap();
        assertEquals(0, map.getMarkers().size());

        // With the order cancelled on the backend, the staying request is refused: no timer dialog
        // appears and the status stays CITY_RIDE.
        Host.backend.cancelOrder(OrderFlow.PHONE);
        option(activity, R.string.staying);
        // The progress dialog is the last one shown; it goes when the answer came.
        Host.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("staying_timer"));
        assertEquals("CITY_RIDE", app().getProcessingOrderStatus());
    }

    @Test
    public void featuresListTheOrdersFeaturesHotlineCallsAndWreckedEndsTheOrderOnceConfirmed() throws Exception {
        OrderProcessingActivity activity = OrderFlow.withPassenger();
        option(activity, R.string.additionally);
        ArrayList<View> found = new ArrayList<>();
        Session.shown(activity, "featuresDialog").findViewsWithText(found, "Детское кресло", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        view(activity, R.id.options).performClick();
        // The hotline button is found by type among the options dialog's touchables, not by text;
        // its title is checked before the click.
        for (View child : Session.shown(activity, "options").getTouchables()) {
            if (child instanceof HotLineCallButton) {
                assertEquals(app().getString(R.string.lay_call_hotline), ((HotLineCallButton) child).getTitle());
                child.performClick();
            }
        }
        OrderStepsTest.assertCall("0800000000");

        option(activity, R.string.lay_wrecked);
        // Cancel leaves the order in WITH_PASSENGER; only OK ends it, after which the app asks for
        // MainActivity again.
        Session.shown(activity, "wrecked").findViewById(R.id.cancel).performClick();
        assertEquals("WITH_PASSENGER", app().getProcessingOrderStatus());
        option(activity, R.string.lay_wrecked);
        Session.shown(activity, "wrecked").findViewById(R.id.ok).performClick();
        Host.idleUntil(() -> app().getProcessingOrder() == null);
        OrderFlow.launch(MainActivity.class);
    }

    @Test
    public void cancellationsAskedForBeforeAnyLoadAreLoaded() throws Exception {
        // The test stops after login, without going online or taking an order, so nothing has
        // loaded the cancellations before get is called.
        LoginActivity login = StartAndLoginTest.accepted();
        StartAndLoginTest.logIn(login, "0501111111", "1111");
        Host.idleUntil(login::isFinishing);
        Integer[] left = new Integer[1];
        CancellationsHelper.getInstance(app()).get(new CancellationsHelper.Callback() {
            @Override
            public void onResult(Integer result) {
                left[0] = result;
            }

            @Override
            public void onNetworkError() {
                // -1 marks a network error, so the wait below ends either way and the assert fails
                // with a clear value.
                left[0] = -1;
            }
        });
        Host.idleUntil(() -> left[0] != null);
        // A driver starts with 3 cancellations.
        assertEquals(3, (int) left[0]);
    }

    @Test
    public void cancelByTheDriverTellsTheCancellationsLeft() throws Exception {
        OrderProcessingActivity activity = OrderFlow.withPassenger();
        option(activity, R.string.lay_cancel_order);
        View dialog = Session.shown(activity, "cancel");
        // Cancelling with a passenger on board shows the same count of 3 as the offer screen does.
        assertEquals("Отказаться от заказа? Осталось: 3 отказа.", text(dialog, R.id.text));
        dialog.findViewById(R.id.ok).performClick();
        Host.idleUntil(() -> app().getProcessingOrder() == null);
        OrderFlow.launch(MainActivity.class);
    }
}
