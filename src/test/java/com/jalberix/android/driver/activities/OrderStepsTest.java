/*
 * Robolectric tests that walk an accepted order through its steps (moving to the client, on place,
 * with the passenger, ride info) and check what each step shows. They also cover the map pane on
 * normal and large screens, a process restart mid-order, and a cashless order with sparse data.
 * Every test starts from Session.start and is undone by OrderFlow.close, so no state carries
 * between tests. Most checks go through OrderFlow's helpers: next moves one step and waits for the
 * given fragment, and text or view read widgets by id. rideInfo ends the with-passenger step and
 * waits for the ride-info dialog to be filled in.
 */
package com.jalberix.android.driver.activities;

import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.jalberix.android.driver.Host;
import com.jalberix.android.driver.R;
import com.jalberix.android.driver.asynctasks.GetDirectionsAsyncTask;
import com.jalberix.android.driver.fragments.MapFragment;
import com.jalberix.android.driver.fragments.MovingToClientFragment;
import com.jalberix.android.driver.fragments.OnPlaceFragment;
import com.jalberix.android.driver.fragments.WithClientFragment;
import com.jalberix.android.driver.utils.DateUtils;
import com.jalberix.server.dao.models.transport.LatLon;
import com.jalberix.server.dao.models.transport.OrderDto;
import com.jalberix.server.dao.models.transport.PathItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import static com.jalberix.android.driver.activities.OrderFlow.app;
import static com.jalberix.android.driver.activities.OrderFlow.next;
import static com.jalberix.android.driver.activities.OrderFlow.text;
import static com.jalberix.android.driver.activities.OrderFlow.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderStepsTest {

    @Before
    public void setUp() throws Exception {
        Session.start();
    }

    @After
    public void tearDown() {
        OrderFlow.close();
    }

    /**
     * Compares with a tolerance of 1e-4 degrees, about 11 m of latitude, so small float rounding
     * in positions does not fail a check.
     */
    private static void assertAt(LatLng point, double lat, double lon) {
        assertEquals(lat, point.latitude, 1e-4);
        assertEquals(lon, point.longitude, 1e-4);
    }

    /**
     * getNextStartedActivity hands out each started intent once, so two calls in a row check two
     * different starts. If nothing was started, call is null and the test fails on getAction.
     */
    static void assertCall(String number) {
        Intent call = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + number, call.getDataString());
    }

    /**
     * Taps next on the with-passenger step and waits for the dialog tagged rideInfo. It then idles
     * until the price field is not empty, because the dialog's values arrive after it is shown.
     */
    private static View rideInfo(OrderProcessingActivity activity) throws Exception {
        view(activity, R.id.next).performClick();
        View info = Session.shown(activity, "rideInfo");
        Host.idleUntil(() -> !text(info, R.id.price).isEmpty());
        return info;
    }

    @Test
    public void anAcceptedOrderGoesOnPlaceWithThePassengerAndEndsWithTheRideInfo() throws Exception {
        OrderProcessingActivity activity = OrderFlow.accepted();
        assertEquals("АНДРІЙ", text(activity, R.id.client));
        view(activity, R.id.call).performClick();
        assertCall("+380671234567");

        // The order time is read before moving on, because the on-place step shows it under the
        // order-time label until the waiting threshold passes.
        String orderTime = DateUtils.format_HH_MM(app().getProcessingOrder().getTime());
        next(activity, OnPlaceFragment.class);
        // Waiting counts from the time the stand-in answers: three free minutes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(170));
        // At 170 s, still under the 180 s of free waiting, the label is the order time.
        assertEquals(app().getString(R.string.lay_order_time), text(activity, R.id.label_time));
        assertEquals(orderTime, text(activity, R.id.time));
        // 20 s more makes 190 s, past 180 s, so the label turns to the staying label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(app().getString(R.string.staying), text(activity, R.id.label_time));

        next(activity, WithClientFragment.class);
        assertEquals("85 грн", text(activity, R.id.price));
        assertEquals("Наличные - 85", text(activity, R.id.cash));

        // The funds change is made during the ride, so the balance the main screen reads at the
        // end (140 грн) must include it.
        Host.backend.changeFunds(OrderFlow.PHONE, -10);
        View info = rideInfo(activity);
        assertEquals("85 грн", text(info, R.id.price));
        assertEquals("6,4 км", text(info, R.id.distance));
        // A cash ride keeps the cashless row hidden. The last test checks the opposite case.
        assertEquals(View.GONE, info.findViewById(R.id.cashless_row).getVisibility());
        info.findViewById(R.id.close).performClick();
        MainActivity main = OrderFlow.launch(MainActivity.class);
        // Income and balance load separately, so the wait holds until both show their final values
        // rather than checking them one by one.
        Host.idleUntil(() -> text(main.findViewById(R.id.today_income), R.id.text).equals("85")
                && text(main.findViewById(R.id.balance), R.id.balance_text).equals("140 грн"));
    }

    @Test
    public void theMapButtonShowsPinsRouteAndDirections() throws Exception {
        OrderProcessingActivity activity = OrderFlow.accepted();
        view(activity, R.id.map).performClick();
        // On a normal screen the map is the primary fragment. On a large screen it is the
        // secondary pane, as the large-screen test shows.
        GoogleMap map = ((MapFragment) OrderFlow.await(activity, MapFragment.class).getPrimaryFragment()).getMap();
        assertEquals("Київ, Хрещатик, 22, п.1", map.getMarkers().get(0).getTitle());
        assertAt(map.getMarkers().get(0).getPosition(), 50.4474, 30.5221);
        assertEquals("Вокзал (Центральний)", map.getMarkers().get(1).getTitle());
        // Marker 0 is the pickup and marker 1 the destination. The order's route polyline has 11
        // points.
        assertEquals(11, map.getPolylines().get(0).getPoints().size());
        assertAt(map.getCameraTarget(), 50.4474, 30.5221);

        // A GPS fix adds a third marker and a second polyline from the driver to the pickup. Its
        // point 0 is the fix and point 10, the last of 11, is the pickup.
        Host.fix(LocationManager.GPS_PROVIDER, 50.46, 30.53);
        Host.idleUntil(() -> map.getPolylines().size() == 2);
        assertEquals(3, map.getMarkers().size());
        assertAt(map.getPolylines().get(1).getPoints().get(0), 50.46, 30.53);
        assertAt(map.getPolylines().get(1).getPoints().get(10), 50.4474, 30.5221);
        // Back leaves the map and returns to the moving-to-client step.
        activity.onBackPressed();
        OrderFlow.await(activity, MovingToClientFragment.class);

        // A route reaches its handler once.
        int[] routes = new int[1];
        // The counter sits in a one-element array because the lambda can only capture an
        // effectively final variable. Checking for exactly 1 after the wait catches a second
        // delivery that arrived in the same idle pass.
        new GetDirectionsAsyncTask(app().getApi(), result -> routes[0]++,
                new LatLon[]{new LatLon(50.46f, 30.53f), new LatLon(50.4474f, 30.5221f)}).execute();
        Host.idleUntil(() -> routes[0] > 0);
        assertEquals(1, routes[0]);
    }

    @Test
    public void anOrderInProgressOutlivesARestartOfTheProcess() throws Exception {
        // The order is accepted, the screens are closed and the process restarted. The saved
        // status must still read MOVING_TO_CLIENT, and a freshly built screen must restore that
        // step.
        OrderFlow.accepted();
        OrderFlow.close();
        Host.restart();
        assertEquals("MOVING_TO_CLIENT", app().getProcessingOrderStatus());
        ActivityController<OrderProcessingActivity> screen = Robolectric.buildActivity(OrderProcessingActivity.class).setup();
        OrderFlow.await(screen.get(), MovingToClientFragment.class);
        screen.close();
    }

    @Test
    public void theRideInfoClosedBeforeItsReplyLeavesForTheMainScreen() throws Exception {
        OrderProcessingActivity activity = OrderFlow.withPassenger();
        view(activity, R.id.next).performClick();
        // The latch keeps background replies back, so the ride-info dialog is closed before its
        // data arrives. The late reply is then let through and finished, and the main screen must
        // still launch afterwards.
        CountDownLatch reply = Host.holdTasks();
        Session.shown(activity, "rideInfo").findViewById(R.id.close).performClick();
        Host.idleUntil(() -> Session.dialog(activity, "rideInfo") == null);
        reply.countDown();
        Host.finishTasks();
        OrderFlow.launch(MainActivity.class);
    }

    @Test
    @Config(qualifiers = "large")
    public void onALargeScreenTheMapIsTheSecondPaneAndATappedAddressCentresIt() throws Exception {
        OrderProcessingActivity activity = OrderFlow.accepted();
        // With the large qualifier the map button is hidden. The map lives in the secondary pane
        // with the pickup's info window open.
        assertFalse(view(activity, R.id.map).isShown());
        GoogleMap map = ((MapFragment) activity.getSecondaryFragment()).getMap();
        assertTrue(map.getMarkers().get(0).isInfoWindowShown());
        ((ViewGroup) view(activity, R.id.to)).getChildAt(0).performClick();
        assertAt(map.getCameraTarget(), 50.441, 30.489);
        assertTrue(map.getMarkers().get(1).isInfoWindowShown());
        view(activity, R.id.from).performClick();
        assertAt(map.getCameraTarget(), 50.4474, 30.5221);

        // On place, the pane turns to the destination.
        next(activity, OnPlaceFragment.class);
        assertTrue(map.getMarkers().get(1).isInfoWindowShown());
        assertAt(map.getCameraTarget(), 50.441, 30.489);
    }

    @Test
    public void aCashlessOrderWithOneAddressAndNoPhoneShowsWhatItHas() throws Exception {
        OrderFlow.online();
        // The order is kept minimal: one empty path item, no phone, cashless payment of 120 and
        // the nameplate flag. It is offered and its push delivered before the screen is launched
        // and accepted.
        OrderDto order = new OrderDto();
        order.setPrice(120);
        order.setNameplate(true);
        order.setPaymentType("cashless");
        order.setClientName("Олег");
        PathItem from = new PathItem();
        order.setPath(Collections.singletonList(from));
        Host.backend.offer(OrderFlow.PHONE, order);
        Host.deliverPushes();
        OrderProcessingActivity activity = OrderFlow.accept(OrderFlow.launch(OrderProcessingActivity.class));
        assertEquals("Безналичные - 120", text(activity, R.id.cashless));
        // With cashless payment the cash row shows only its plain label, with no amount.
        assertEquals(app().getString(R.string.cash), text(activity, R.id.cash));
        // With a single path item there is no destination, so the destination list shows the
        // in-city entry.
        assertEquals("• По городу", ((TextView) ((ViewGroup) view(activity, R.id.to)).getChildAt(0)).getText().toString());
        assertEquals(app().getString(R.string.meet_with_nameplate), text(activity, R.id.comment));
        assertEquals("Нет номера", text(activity, R.id.phone));
        // With no phone number, tapping call shows an error toast instead of starting a call.
        view(activity, R.id.call).performClick();
        assertEquals("Ошибка: Телефонный номер клиент\nне найден.", ShadowToast.getTextOfLatestToast());

        next(activity, OnPlaceFragment.class);
        next(activity, WithClientFragment.class);
        View info = rideInfo(activity);
        // For a cashless ride the cash price is 0 and the 120 appears in the cashless row, which
        // is now visible.
        assertEquals("0 грн", text(info, R.id.price));
        assertEquals("120 грн", text(info, R.id.cashless));
        assertEquals(View.VISIBLE, info.findViewById(R.id.cashless_row).getVisibility());
    }
}
