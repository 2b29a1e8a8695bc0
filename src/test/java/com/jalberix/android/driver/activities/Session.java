package com.jalberix.android.driver.activities;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalberix.android.driver.Host;
import com.jalberix.android.driver.R;
import com.jalberix.android.driver.enums.Status;
import com.jalberix.android.driver.services.LoadBalanceAndRatingService;
import com.jalberix.android.driver.utils.StatusHelper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import static org.robolectric.Shadows.shadowOf;

/** The steps the main-screen tests share: a fresh start, a login through LoginActivity, going online. */
final class Session {

    /**
     * The real standard output, caught once when the class loads; every tee writes through to it,
     * and start puts it back.
     */
    private static final PrintStream OUT = System.out;

    private Session() {
    }

    static void start() throws Exception {
        System.setOut(OUT);
        Host.start();
    }

    /**
     * Accepts the licence, logs in, takes the finished LoginActivity down and starts the MainActivity
     * it asked for, once the balance load that the login started has ended.
     */
    static ActivityController<MainActivity> login(String phone, String password) throws Exception {
        // A one-element array, so the anonymous receiver can set the flag that the idle lambda
        // reads.
        final boolean[] balanceLoaded = new boolean[1];
        // Registered before the login click, so the broadcast from the balance load that the login
        // starts cannot be missed.
        LoadBalanceAndRatingService.register(Host.application(), new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                balanceLoaded[0] = true;
            }
        });
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        final LoginActivity login = controller.get();
        // The licence dialog is added asynchronously, so the test waits for it before clicking its
        // OK.
        Host.idleUntil(() -> dialog(login, "license_dialog") != null);
        dialog(login, "license_dialog").getView().findViewById(R.id.ok).performClick();
        ((EditText) login.findViewById(R.id.login)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.auth_enter_button).performClick();
        // Finishing alone is not enough: the MainActivity built below must find the balance
        // already loaded.
        Host.idleUntil(() -> login.isFinishing() && balanceLoaded[0]);
        controller.pause().stop().destroy();
        // Takes the intent that LoginActivity started, extras included, and builds MainActivity
        // from it; the intent is consumed, so a later getNextStartedActivity will not see it.
        Intent main = shadowOf(Host.application()).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, main).setup();
    }

    /** Collects what the backend stand-in prints (each request it answers) from now on. */
    static ByteArrayOutputStream backendLog() {
        final ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Every byte goes both to the real output and to the buffer; flushing on println keeps the
        // buffer current for the idleUntil checks that read it.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                OUT.write(b);
                log.write(b);
            }
        }, true));
        return log;
    }

    /** The dialog shown under the tag, or null. */
    static DialogFragment dialog(FragmentActivity activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Waits until the dialog fragment with the tag shows, and answers its view. */
    static View shown(final FragmentActivity activity, final String tag) throws Exception {
        // Both conditions are needed, because the fragment can be found by its tag before its view
        // is created.
        Host.idleUntil(() -> dialog(activity, tag) != null && dialog(activity, tag).getView() != null);
        return dialog(activity, tag).getView();
    }

    /** The title of the notification shown under the id, or null. */
    static String notification(int id) {
        NotificationManager manager = (NotificationManager) Host.application().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(id);
        // Null when no notification with this id was posted.
        return notification == null ? null : notification.extras.getString(Notification.EXTRA_TITLE);
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** From WAITING_LOCATION: a GPS fix is sent (PAUSE), the online button puts the driver ONLINE, GCM is registered. */
    static void goOnline(final MainActivity main) throws Exception {
        // The tee starts before the fix, so the updatePushInfo request that comes later is caught.
        final ByteArrayOutputStream backend = backendLog();
        Host.fix(LocationManager.GPS_PROVIDER, 50.45, 30.52);
        Host.idleUntil(() -> StatusHelper.getInstance(main).getStatus() == Status.PAUSE);
        main.findViewById(R.id.online).performClick();
        Host.idleUntil(() -> backend.toString().contains("updatePushInfo"));
    }

}
