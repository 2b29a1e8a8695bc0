/*
 * Static helpers that walk the app's own screens toward and through an order for the activity
 * tests; they assume Session.start has run. online logs in, waits for WAITING_LOCATION, sends a
 * GPS fix to reach PAUSE and taps online. offer then has Host.backend offer an order and delivers
 * its push, and accept, next and await step through the order fragments. Activities are launched
 * only from the intent the app requested, as found by requested. Every one of them is recorded in
 * launched, which close must empty after each test.
 */
package com.jalberix.android.driver.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalberix.android.driver.Host;
import com.jalberix.android.driver.R;
import com.jalberix.android.driver.base.BaseApplication;
import com.jalberix.android.driver.enums.Status;
import com.jalberix.android.driver.fragments.MovingToClientFragment;
import com.jalberix.android.driver.fragments.OnPlaceFragment;
import com.jalberix.android.driver.fragments.WithClientFragment;
import com.jalberix.android.driver.services.GPSSenderService;
import com.jalberix.android.driver.utils.StatusHelper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The way to an order through the app's own screens (after Session.start()): log in, go online, take the order. */
final class OrderFlow {

    /**
     * The phone in full international form; login uses the local part, PHONE.substring(2), which
     * is "0501111111".
     */
    static final String PHONE = "380501111111";

    /**
     * Newest first, because track inserts at index 0, so close shuts the most recent screen first.
     */
    private static final List<ActivityController<?>> launched = new ArrayList<>();

    private OrderFlow() {
    }

    static BaseApplication app() {
        return (BaseApplication) Host.application();
    }

    /**
     * Closes the screens the test launched, so that their receivers hear nothing a service of this
     * test still sends once the next test runs.
     */
    static void close() {
        for (ActivityController<?> controller : launched) {
            controller.close();
        }
        // Cleared so that the static list holds only the next test's controllers.
        launched.clear();
    }

    static <T extends Activity> T launch(Class<T> cls) throws Exception {
        return controller(cls).get();
    }

    /** Waits until the app asks the system for the activity, then launches it as the system would. */
    static <T extends Activity> ActivityController<T> controller(Class<T> cls) throws Exception {
        return track(Robolectric.buildActivity(cls, requested(cls)).setup());
    }

    /** Waits until the app asks the system for the activity; answers the intent it gave. */
    static Intent requested(Class<? extends Activity> cls) throws Exception {
        // A one-element array, because the lambda can only capture effectively final locals.
        final Intent[] intent = new Intent[1];
        Host.idleUntil(() -> {
            // Each poll takes the next intent off the shadow's queue; intents for other classes
            // are consumed and lost, so earlier requests for other activities cannot be waited for
            // afterwards.
            Intent next = shadowOf(Host.application()).getNextStartedActivity();
            if (next != null && cls.getName().equals(next.getComponent().getClassName())) {
                intent[0] = next;
            }
            return intent[0] != null;
        });
        return intent[0];
    }

    private static <T extends Activity> ActivityController<T> track(ActivityController<T> controller) {
        launched.add(0, controller);
        return controller;
    }

    /** Logs in, goes online (a fix, then a tap) and waits until the stand-in has the push id. */
    static MainActivity online() throws Exception {
        final StatusHelper status = StatusHelper.getInstance(app());
        // GPS is switched on before login, so the main screen registers for it and the GPS fix
        // below reaches the app.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity main = track(Session.login(PHONE.substring(2), "1111")).get();
        Host.idleUntil(() -> status.getStatus() == Status.WAITING_LOCATION);
        Host.fix(LocationManager.GPS_PROVIDER, 50.45, 30.52);
        Host.idleUntil(() -> status.getStatus() == Status.PAUSE);
        main.findViewById(R.id.online).performClick();
        Host.idleUntil(() -> status.getStatus() == Status.ONLINE);
        // A test notification is sent on every poll until takePushes returns one, which shows the
        // backend holds the app's push id; only then can an offer reach the app.
        Host.idleUntil(() -> {
            Host.backend.sendNotification(PHONE, "ping");
            return !Host.backend.takePushes().isEmpty();
        });
        return main;
    }

    /** Online, the stand-in's sample order offered and its push handed to the app: the order screen. */
    static OrderProcessingActivity offered() throws Exception {
        return offer().get();
    }

    static ActivityController<OrderProcessingActivity> offer() throws Exception {
        online();
        // Passing null offers the backend's sample order.
        Host.backend.offer(PHONE, null);
        Host.deliverPushes();
        // The delivered push makes the app request OrderProcessingActivity, which controller waits
        // for and launches.
        return controller(OrderProcessingActivity.class);
    }

    static OrderProcessingActivity accepted() throws Exception {
        return accept(offered());
    }

    /** Accepts with the 5-minute arrival. */
    static OrderProcessingActivity accept(OrderProcessingActivity activity) throws Exception {
        view(activity, R.id.next).performClick();
        Host.idleUntil(() -> view(activity, R.id.timeButtons).isShown());
        view(activity, R.id.time5).performClick();
        // await returns the same activity once MovingToClientFragment is in place with its view.
        return await(activity, MovingToClientFragment.class);
    }

    static OrderProcessingActivity withPassenger() throws Exception {
        OrderProcessingActivity activity = accepted();
        next(activity, OnPlaceFragment.class);
        // Two taps on next: arrival at the client, then the passenger on board.
        return next(activity, WithClientFragment.class);
    }

    static OrderProcessingActivity await(OrderProcessingActivity activity, Class<?> step) throws Exception {
        // Both the fragment type and its view are required, because view and text read through
        // getPrimaryFragment().getView() and would fail on null.
        Host.idleUntil(() -> step.isInstance(activity.getPrimaryFragment()) && activity.getPrimaryFragment().getView() != null);
        return activity;
    }

    static OrderProcessingActivity next(OrderProcessingActivity activity, Class<?> step) throws Exception {
        view(activity, R.id.next).performClick();
        return await(activity, step);
    }

    /** Opens the order's options and taps the one with the given title. */
    static void option(OrderProcessingActivity activity, int title) throws Exception {
        view(activity, R.id.options).performClick();
        ArrayList<View> found = new ArrayList<>();
        // The options dialog is searched by visible text and the first match is clicked; get(0)
        // throws if the title is absent.
        Session.shown(activity, "options").findViewsWithText(found, activity.getString(title), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** A GPS fix five seconds on (the app takes one at most every five seconds); waits for its reply. */
    static void drive(double lat, double lon) throws Exception {
        // Set by a receiver registered with GPSSenderService once the service reports a send.
        final boolean[] sent = new boolean[1];
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent[0] = true;
            }
        };
        GPSSenderService.register(app(), receiver);
        // Advancing five seconds first puts this fix outside the five-second limit measured from
        // the previous fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Host.fix(LocationManager.GPS_PROVIDER, lat, lon);
        Host.idleUntil(() -> sent[0]);
        // Unregistered so that the receiver does not outlive this call.
        GPSSenderService.unregister(app(), receiver);
    }

    static View view(OrderProcessingActivity activity, int id) {
        // Only the primary fragment's view is searched, so views in dialogs need the View overload
        // below.
        return activity.getPrimaryFragment().getView().findViewById(id);
    }

    static String text(OrderProcessingActivity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
