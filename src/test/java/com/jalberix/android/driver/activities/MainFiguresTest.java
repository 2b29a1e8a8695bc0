/*
 * Checks the main screen's figures and the rules tied to them: balance, rating, today's income,
 * the tariff class with its count of drivers nearby, the tariffs dialog, a negative balance and
 * the daily bonuses dialog. Each test logs in through Session. funds changes the balance at
 * Host.backend and asserts that exactly one push reached the app. The other checks poll with
 * Host.idleUntil until a dialog, a view state or a cache entry appears.
 */
package com.jalberix.android.driver.activities;

import android.content.Intent;
import android.view.View;
import android.widget.Checkable;
import android.widget.RatingBar;

import com.jalberix.android.driver.Host;
import com.jalberix.android.driver.R;
import com.jalberix.android.driver.entities.generic.StringFloatMap;
import com.jalberix.android.driver.enums.Status;
import com.jalberix.android.driver.utils.CacheUtils;
import com.jalberix.android.driver.utils.StatusHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainFiguresTest {

    @Before
    public void setUp() throws Exception {
        Session.start();
    }

    @Test
    public void figuresComeFromTheBackendAndTheTariffsDialogSwitchesTheClass() throws Exception {
        final MainActivity main = Session.login("0501111111", "1111").get();
        final View tariff = main.findViewById(R.id.tariff);
        // Waits for the per-day benefits in the cache, so the figures below can be read.
        Host.idleUntil(() -> main.getBaseApplication().getCacheUtils().load(CacheUtils.DISCRIMINATOR_BENEFITS_BY_DAY, Integer.class) != null);
        assertEquals(main.getString(R.string.n_hrn, 150), Session.text(main.findViewById(R.id.balance_text)));
        assertEquals(View.GONE, main.findViewById(R.id.error_image).getVisibility());
        // 4.7 in half stars.
        assertEquals(4.5f, ((RatingBar) main.findViewById(R.id.rating)).getRating(), 0f);
        assertEquals("0", Session.text(main.findViewById(R.id.today_income).findViewById(R.id.text)));
        assertEquals(main.getString(R.string.tariff_s, main.getString(R.string.standard)), Session.text(tariff.findViewById(R.id.title_bottom)));
        // Built with String.format, so the decimal separator follows the default locale just as
        // the screen's text does.
        assertEquals(String.format("%.1f", 5.5f), Session.text(tariff.findViewById(R.id.text)));

        // Online, the tariff shows the other drivers near in the current class: none.
        Session.goOnline(main);
        Host.idleUntil(() -> tariff.findViewById(R.id.label_button).getVisibility() == View.VISIBLE);
        // In the standard class, no other drivers are nearby.
        assertEquals("0", Session.text(tariff.findViewById(R.id.label_button)));

        // The tariffs dialog lists the classes with a tariff, the current one checked, drivers near on each.
        tariff.performClick();
        Host.idleUntil(() -> Session.dialog(main, "tariffs_dialog") != null);
        View dialog = Session.dialog(main, "tariffs_dialog").getView();
        final View economy = dialog.findViewById(R.id.economy);
        View standard = dialog.findViewById(R.id.standard);
        assertEquals(View.VISIBLE, economy.getVisibility());
        assertEquals(View.VISIBLE, standard.getVisibility());
        // Business is hidden because there is no tariff for it.
        assertEquals(View.GONE, dialog.findViewById(R.id.business).getVisibility());
        assertTrue(((Checkable) standard.findViewById(R.id.button)).isChecked());
        assertFalse(((Checkable) economy.findViewById(R.id.button)).isChecked());
        Host.idleUntil(() -> economy.findViewById(R.id.label_button).getVisibility() == View.VISIBLE);
        assertEquals("1", Session.text(economy.findViewById(R.id.label_button)));

        // The current class is no choice; another one is switched at the backend.
        ByteArrayOutputStream backend = Session.backendLog();
        // Clicking the class that is already checked sends nothing. Only the economy switch
        // reaches the backend and closes the dialog.
        standard.performClick();
        economy.performClick();
        Host.idleUntil(() -> Session.dialog(main, "tariffs_dialog") == null);
        assertTrue(backend.toString().contains("/currentClass/ECONOMY"));
        assertFalse(backend.toString().contains("/currentClass/STANDART"));
        assertEquals(main.getString(R.string.tariff_s, main.getString(R.string.str_economy)), Session.text(tariff.findViewById(R.id.title_bottom)));
        // The tariff figure follows the class: 5.5 for standard, 4.5 for economy.
        assertEquals(String.format("%.1f", 4.5f), Session.text(tariff.findViewById(R.id.text)));
    }

    @Test
    public void aTariffWithoutItsButtonIsLeftOutAndAClassChangeAnsweredAfterARotationIsKept() throws Exception {
        ActivityController<MainActivity> controller = Session.login("0501111111", "1111");
        MainActivity main = controller.get();
        CacheUtils cache = main.getBaseApplication().getCacheUtils();
        StringFloatMap tariffs = cache.loadTariffs();
        // A class with no button in the dialog is added to the cached tariffs; the dialog must
        // still open, with economy visible.
        tariffs.put("MINIVAN", 7f);
        cache.storeTariffs(tariffs);
        main.findViewById(R.id.tariff).performClick();
        View economy = Session.shown(main, "tariffs_dialog").findViewById(R.id.economy);
        assertEquals(View.VISIBLE, economy.getVisibility());

        // The latch holds back the class-change reply until the activity has been recreated. Once
        // released, the cache still records ECONOMY.
        CountDownLatch reply = Host.holdTasks();
        economy.performClick();
        controller.recreate();
        reply.countDown();
        Host.finishTasks();
        assertEquals("ECONOMY", cache.loadCurrentClass());
    }

    /** The balance changes at the backend, and its push reaches the app. */
    private static void funds(float sum) {
        Host.backend.changeFunds("380501111111", sum);
        assertEquals(1, Host.deliverPushes());
    }

    @Test
    public void belowZeroTheBalanceWarnsAndBelowMinus20TheDriverIsForcedOffline() throws Exception {
        final MainActivity main = Session.login("0501111111", "1111").get();
        final StatusHelper status = StatusHelper.getInstance(main);
        final View online = main.findViewById(R.id.online);
        final View balance = main.findViewById(R.id.balance_text);
        Session.goOnline(main);

        // Starting from 150, -160 leaves -10. That shows the low-balance dialog and the error
        // image, but the driver stays online.
        funds(-160);
        Host.idleUntil(() -> Session.dialog(main, "low balance") != null);
        assertEquals(main.getString(R.string.n_hrn, -10), Session.text(balance));
        assertEquals(View.VISIBLE, main.findViewById(R.id.error_image).getVisibility());
        assertTrue(online.isEnabled());
        assertEquals(Status.ONLINE, status.getStatus());

        // -20.5 rounds to -20, still allowed.
        funds(-10.5f);
        Host.idleUntil(() -> Session.text(balance).equals(main.getString(R.string.n_hrn, -20)));
        assertTrue(online.isEnabled());
        assertEquals(Status.ONLINE, status.getStatus());

        // -1 more makes -21.5, which forces OFFLINE and disables the online button; the status tip
        // names -20.
        funds(-1);
        Host.idleUntil(() -> status.getStatus() == Status.OFFLINE);
        assertFalse(online.isEnabled());
        assertEquals(String.format(main.getString(R.string.low_balance_tip), -20), Session.text(main.findViewById(R.id.status_text)));

        // +50 makes 28.5, shown as 29, just as -20.5 was shown as -20: halves round upward.
        funds(50);
        Host.idleUntil(online::isEnabled);
        assertEquals(main.getString(R.string.n_hrn, 29), Session.text(balance));
        assertEquals(View.GONE, main.findViewById(R.id.error_image).getVisibility());
    }

    @Test
    public void theBonusesDialogShowsOnceADayAndASingleTariffOffersNoDialog() throws Exception {
        ActivityController<MainActivity> controller = Session.login("0503333333", "3333");
        final MainActivity main = controller.get();
        Host.idleUntil(() -> Session.dialog(main, "bonuses_dialog") != null);
        Session.dialog(main, "bonuses_dialog").getView().findViewById(R.id.button_close).performClick();
        Host.idleUntil(() -> Session.dialog(main, "bonuses_dialog") == null);

        // A new intent on the same day does not show the dialog again. Moving the stored showtime
        // one day back (86400000 ms) makes the next intent show it.
        controller.newIntent(new Intent(main, MainActivity.class));
        Host.idleUntil(() -> true);
        assertNull(Session.dialog(main, "bonuses_dialog"));
        // As if it was shown yesterday.
        main.getBaseApplication().getCacheUtils().storeBonusesDialogShowtime(System.currentTimeMillis() - 86400000L);
        controller.newIntent(new Intent(main, MainActivity.class));
        Host.idleUntil(() -> Session.dialog(main, "bonuses_dialog") != null);

        main.findViewById(R.id.tariff).performClick();
        Host.idleUntil(() -> true);
        // This account has a single tariff, so tapping the tariff leaves its button disabled and
        // opens no dialog.
        assertFalse(main.findViewById(R.id.tariff).findViewById(R.id.button).isEnabled());
        assertNull(Session.dialog(main, "tariffs_dialog"));
    }
}
