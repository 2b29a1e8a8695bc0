/*
 * Robolectric tests of the main screen's overflow menu and back key, run after a real login
 * through StartAndLoginTest's helpers. setUp starts the app, logs in on the accepted login screen,
 * waits for that screen to finish and builds MainActivity from the intent it started, so every
 * test begins on the main screen while offline. The tests change the status with Host location
 * fixes and the online button. They read the outcome from started activities, toasts and dialogs.
 */
package com.jalberix.android.driver.activities;

import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.jalberix.android.driver.Host;
import com.jalberix.android.driver.R;
import com.jalberix.android.driver.base.BaseApplication;
import com.jalberix.android.driver.enums.Status;
import com.jalberix.android.driver.utils.StatusHelper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.jalberix.android.driver.activities.StartAndLoginTest.accepted;
import static com.jalberix.android.driver.activities.Session.dialog;
import static com.jalberix.android.driver.activities.StartAndLoginTest.logIn;
import static com.jalberix.android.driver.activities.Session.shown;
import static com.jalberix.android.driver.activities.StartAndLoginTest.startedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private BaseApplication app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // app is kept for StatusHelper and for the shadow application's queue of started
        // activities.
        app = StartAndLoginTest.start();
        LoginActivity login = accepted();
        logIn(login, "0501111111", "1111");
        Host.idleUntil(login::isFinishing);
        // The next started activity is the one the login screen requested; building from that
        // intent gives MainActivity whatever extras the app put in it.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** The menu button, then the item: the window builds its menu on the next frames. */
    private void choose(int item) {
        main.findViewById(R.id.overflow_button).performClick();
        // Without advancing the main looper by 100 ms the menu is not yet built, so clickMenuItem
        // would find no item and the assert below would fail.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(shadowOf(main).clickMenuItem(item));
    }

    /**
     * Both a down and an up event are dispatched, as a real press delivers them; callers judge the
     * result only by isFinishing.
     */
    private void back() {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void theMenuOpensHistoryProfileAndSendError() throws Exception {
        choose(R.id.menu_history);
        assertEquals(HistoryActivity.class.getName(), startedActivity());
        choose(R.id.menu_profile);
        assertEquals(ProfileActivity.class.getName(), startedActivity());
        choose(R.id.menu_send_error);
        assertEquals(SendErrorActivity.class.getName(), startedActivity());
    }

    @Test
    public void exitIsRefusedWhileOnlineElseItAsksAndLogsOut() throws Exception {
        // The app first waits for a location, and a GPS fix moves it to PAUSE; only from PAUSE
        // does a tap on online reach ONLINE.
        final StatusHelper status = StatusHelper.getInstance(app);
        Host.fix(LocationManager.GPS_PROVIDER, 50.45, 30.52);
        Host.idleUntil(() -> status.getStatus() == Status.PAUSE);
        main.findViewById(R.id.online).performClick();
        Host.idleUntil(() -> status.getStatus() == Status.ONLINE);
        // While ONLINE the exit item only shows a toast: no "Exit" dialog opens, and back does not
        // finish the activity either.
        choose(R.id.menu_exit);
        assertEquals(main.getString(R.string.error_need_to_be_offline), ShadowToast.getTextOfLatestToast());
        assertNull(dialog(main, "Exit"));
        back();
        assertFalse(main.isFinishing());

        // A tap while online pauses, as OnlineTest shows; after that, exit asks in the "Exit"
        // dialog, and OK finishes the screen and leaves the status OFFLINE.
        main.findViewById(R.id.online).performClick();
        choose(R.id.menu_exit);
        shown(main, "Exit").findViewById(R.id.ok).performClick();
        Host.idleUntil(main::isFinishing);
        assertEquals(Status.OFFLINE, status.getStatus());

        // the next start fills the fields but does not log in by itself
        ShadowDialog.reset();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The saved login "0501111111" comes back formatted as "0 (50) 111 11 11".
        assertEquals("0 (50) 111 11 11", ((EditText) again.findViewById(R.id.login)).getText().toString());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backWhileOfflineClosesWithoutLoggingOut() throws Exception {
        // When offline, back finishes the main screen at once without logging out, so the next
        // login screen logs in by itself and forwards to MainActivity.
        back();
        assertTrue(main.isFinishing());
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Host.idleUntil(again::isFinishing);
        assertEquals(MainActivity.class.getName(), startedActivity());
    }
}
