package com.jalberix.android.driver.activities;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalberix.android.driver.Host;
import com.jalberix.android.driver.R;
import com.jalberix.android.driver.base.BaseApplication;
import com.jalberix.android.driver.utils.CacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import static com.jalberix.android.driver.activities.Session.dialog;
import static com.jalberix.android.driver.activities.Session.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

    private BaseApplication app;

    @Before
    public void setUp() throws Exception {
        app = start();
    }

    /**
     * Used by other tests as well; the cast holds because the test application is the app's
     * BaseApplication.
     */
    static BaseApplication start() throws Exception {
        Host.start();
        return (BaseApplication) Host.application();
    }

    /** A launch behind the accepted agreement, the first-time dialog closed. */
    static LoginActivity accepted() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shown(activity, "license_dialog").findViewById(R.id.ok).performClick();
        shown(activity, "ftime_dialog").findViewById(R.id.cancel).performClick();
        return activity;
    }

    static void logIn(LoginActivity activity, String phone, String password) {
        ((EditText) activity.findViewById(R.id.login)).setText(phone);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.auth_enter_button).performClick();
    }

    /**
     * Consumes the next started intent, so each call sees the next launch in order.
     */
    static String startedActivity() {
        return shadowOf(Host.application()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theAgreementComesFirstThenTheFirstTimeDialogOnceThenSavedCredentialsLogIn() throws Exception {
        // Saved credentials fill the phone field in its mask form and let a later launch log in by
        // itself.
        app.saveUserCredentials("0501111111", "1111");
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View license = shown(first, "license_dialog");
        WebView web = (WebView) ((ViewGroup) license.findViewById(R.id.content)).getChildAt(0);
        assertEquals("file:///android_asset/license.html", shadowOf(web).getLastLoadedUrl());
        // The number 0501111111 shows in the mask as 0 (50) 111 11 11.
        assertEquals("0 (50) 111 11 11", ((EditText) first.findViewById(R.id.login)).getText().toString());
        // The first-time dialog waits until the agreement is accepted.
        assertNull(dialog(first, "ftime_dialog"));

        license.findViewById(R.id.ok).performClick();
        shown(first, "ftime_dialog").findViewById(R.id.cancel).performClick();

        LoginActivity second = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With the agreement accepted and credentials saved, the second launch logs in without a
        // click and finishes.
        Host.idleUntil(second::isFinishing);
        assertNull(dialog(second, "license_dialog"));
        assertNull(dialog(second, "ftime_dialog"));
        assertEquals(MainActivity.class.getName(), startedActivity());
        // the first launch, before the agreement, did not log in
        assertFalse(first.isFinishing());
        // startedActivity already took the only launch, the MainActivity from the second screen,
        // so nothing else is queued and the first screen never started one.
        assertNull(shadowOf(Host.application()).getNextStartedActivity());
    }

    @Test
    public void theButtonWaitsForMaskAndPasswordAWrongPasswordMarksBothFieldsAndLoginCaches() throws Exception {
        final LoginActivity activity = accepted();
        EditText phone = (EditText) activity.findViewById(R.id.login);
        EditText password = (EditText) activity.findViewById(R.id.password);
        final TextView error = (TextView) activity.findViewById(R.id.error);
        View button = activity.findViewById(R.id.auth_enter_button);
        // Six digits do not fill the phone mask, so the button stays off even with a password.
        phone.setText("050111");
        password.setText("1111");
        assertFalse(button.isEnabled());
        phone.setText("0501111111");
        assertTrue(button.isEnabled());
        password.setText("");
        assertFalse(button.isEnabled());

        logIn(activity, "0501111111", "9999");
        Host.idleUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.error_password_incorrect), error.getText().toString());
        // Index 0 is the left drawable, the error mark, and it is set on both fields.
        assertNotNull(phone.getCompoundDrawables()[0]);
        assertNotNull(password.getCompoundDrawables()[0]);
        // Editing one field clears the marks on both fields and hides the message.
        password.setText("1111");
        assertNull(phone.getCompoundDrawables()[0]);
        assertEquals(View.GONE, error.getVisibility());

        // The tee starts just before the retry, so the log holds only this login's requests.
        ByteArrayOutputStream backend = Session.backendLog();
        // The fields still hold the right phone and the corrected password.
        activity.findViewById(R.id.auth_enter_button).performClick();
        Host.idleUntil(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), startedActivity());
        // the credentials go in the form, not in the address
        assertTrue(backend.toString().contains("POST /api/auth/login username=380501111111&password=1111 -> 200"));
        final CacheUtils cache = app.getCacheUtils();
        assertEquals("STANDART", cache.loadCurrentClass());
        assertEquals(2, cache.loadTariffs().size());
        assertEquals(150, cache.loadBalanceAndRating().getBalance(), 0);
        // today's income was loaded by the service the login started
        Host.idleUntil(() -> cache.load(CacheUtils.DISCRIMINATOR_BENEFITS_BY_DAY, Integer.class) != null);
    }

    @Test
    public void severalCarsAskWhichCarAndTheChosenOneLogsIn() throws Exception {
        final LoginActivity activity = accepted();
        logIn(activity, "0502222222", "2222");
        // This phone has two cars, so the login stops at the chooser instead of finishing.
        final View chooser = shown(activity, "chooseCar");
        final ListView list = (ListView) chooser.findViewById(R.id.list);
        Host.idleUntil(() -> list.getAdapter() != null);
        // Robolectric lays out no list rows by itself; populateItems creates the children counted
        // next.
        shadowOf(list).populateItems();
        assertEquals(2, list.getChildCount());
        final TextView car = (TextView) list.getChildAt(0);
        assertEquals("AA2222AA", car.getText().toString());
        // the car number reads on the colour it is drawn on
        View back = car;
        // Walks up from the row's text to the first view with a plain colour background; the loop
        // ends only if some ancestor has one.
        while (!(back.getBackground() instanceof ColorDrawable)) {
            back = (View) back.getParent();
        }
        assertNotEquals(((ColorDrawable) back.getBackground()).getColor(), car.getCurrentTextColor());
        // Picking the second car completes the login.
        list.getChildAt(1).performClick();
        Host.idleUntil(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), startedActivity());
        assertEquals("STANDART", app.getCacheUtils().loadCurrentClass());
    }

    @Test
    public void eachRefusalShowsItsOwnMessage() throws Exception {
        final LoginActivity activity = accepted();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the login is refused before any request is sent.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        logIn(activity, "0501111111", "1111");
        assertNotNull(shown(activity, "NoConnection"));
        // The network is put back so the next refusals come from the backend.
        shadowOf(connectivity).setActiveNetworkInfo(network);

        logIn(activity, "0504444444", "4444");
        toast(R.string.you_have_no_car_or_wrong_car_number);

        // The backend now asks for a higher API level than the app sends, which brings up the
        // update dialog; setting 32 restores normal logins.
        Host.backend.requireApi(33);
        logIn(activity, "0501111111", "1111");
        assertEquals(activity.getString(R.string.please_update_application), text(shown(activity, "VersionUpdate")));
        Host.backend.requireApi(32);

        for (int i = 0; i < 3; i++) {
            // Missed orders are recorded three times for this phone. The click below, with the
            // fields still holding this phone and password, is then refused for cancellations.
            Host.backend.missedOrder("380501111111", 50);
        }
        activity.findViewById(R.id.auth_enter_button).performClick();
        assertEquals(activity.getString(R.string.no_cancellations), text(shown(activity, "no_cancellations")));

        Host.backend.deleteDriver("380502222222");
        logIn(activity, "0502222222", "2222");
        assertEquals(activity.getString(R.string.driver_deleted), text(shown(activity, "deleted")));

        // With the backend stopped the request fails. Only the generic error toast shows, and the
        // screen stays open.
        Host.backend.stop();
        logIn(activity, "0503333333", "3333");
        toast(R.string.error);
        assertFalse(activity.isFinishing());
    }

    private static String text(View dialog) {
        return ((TextView) dialog.findViewById(R.id.text)).getText().toString();
    }

    private static void toast(final int message) throws Exception {
        // Compares against the latest toast only, so an earlier toast with other text does not
        // count.
        Host.idleUntil(() -> Host.application().getString(message).equals(ShadowToast.getTextOfLatestToast()));
    }
}
