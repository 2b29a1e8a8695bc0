/*
 * Tests withdrawing money from the profile screen. A balance under the minimum brings a message
 * screen, and the info item explains it. Otherwise the amount runs from 40 up to the balance
 * through plus, minus, holding plus and the seek bar. A transfer needs a card and a bank, and
 * success finishes the screen and lowers the cached balance. A backend refusal shows an error
 * dialog inside the withdraw fragment. withdraw() opens the screen with whichever fragment the
 * balance leads to, and the other checks depend on it.
 */
package com.jalberix.android.driver.activities;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalberix.android.driver.Host;
import com.jalberix.android.driver.R;
import com.jalberix.android.driver.base.BaseApplication;
import com.jalberix.android.driver.fragments.MessageFragment;
import com.jalberix.android.driver.fragments.WithdrawFragment;
import com.jalberix.android.driver.fragments.WithdrawInfoFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import static com.jalberix.android.driver.activities.ProfileTest.shown;
import static com.jalberix.android.driver.activities.ProfileTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {

    private static final String PHONE = "380501111111";

    @Before
    public void setUp() throws Exception {
        Session.start();
    }

    @Test
    public void underTheMinimumBalanceTheMessageShowsAndTheInfoItemExplains() throws Exception {
        // Lowers the seeded balance of 150 to 30 before login, under the 40 the message names.
        Host.backend.changeFunds(PHONE, -120);
        Session.login("0501111111", "1111");
        final ProfileActivity profile = withdraw();
        assertTrue(shown(profile) instanceof MessageFragment);
        assertEquals("Чтобы вывести средства, на балансе должно быть не меньше 40 грн.", message(profile));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        shadowOf(profile).clickMenuItem(R.id.info);
        Host.idleUntil(() -> shown(profile) instanceof WithdrawInfoFragment);
        assertEquals(profile.getString(R.string.withdraw_info_text), message(profile));
    }

    @Test
    public void theAmountKeepsWithinItsBoundsAndATransferNeedsACardAndABank() throws Exception {
        Session.login("0501111111", "1111");
        final ProfileActivity profile = withdraw();
        View plus = profile.findViewById(R.id.plus);
        View minus = profile.findViewById(R.id.minus);
        SeekBar seekBar = (SeekBar) profile.findViewById(R.id.seek_bar);
        // The amount opens at 95; plus and minus step by one.
        assertEquals("95", text(profile, R.id.amount_edit));
        plus.performClick();
        assertEquals("96", text(profile, R.id.amount_edit));
        minus.performClick();
        minus.performClick();
        assertEquals("94", text(profile, R.id.amount_edit));

        // Held for 750 ms: repeats at 500, 600 and 700 ms, then the click of the release.
        plus.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The three repeats and the click on release each add one, so 94 + 4 = 98.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(750));
        plus.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("98", text(profile, R.id.amount_edit));

        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        // Progress past the top clamps to the balance, 150, and plus turns off there.
        drag.onProgressChanged(seekBar, 500, true);
        plus.performClick();
        assertEquals("150", text(profile, R.id.amount_edit));
        assertFalse(plus.isEnabled());
        // Progress 0 gives the minimum of 40; minus cannot go lower and turns off.
        drag.onProgressChanged(seekBar, 0, true);
        minus.performClick();
        assertEquals("40", text(profile, R.id.amount_edit));
        assertFalse(minus.isEnabled());
        // Progress counts up from the minimum: 40 + 60 = 100, and the bar keeps 60.
        drag.onProgressChanged(seekBar, 60, true);
        assertEquals("100", text(profile, R.id.amount_edit));
        assertEquals(60, seekBar.getProgress());

        EditText card = (EditText) profile.findViewById(R.id.card_edit);
        EditText bank = (EditText) profile.findViewById(R.id.bank_edit);
        View send = profile.findViewById(R.id.send);
        // Checks run in order: the card is required, then the bank is required, then the card
        // number is checked; only the first failing field gets an error.
        send.performClick();
        assertEquals("Обязательное поле", card.getError().toString());
        assertNull(bank.getError());
        card.setText("12345678");
        send.performClick();
        assertEquals("Обязательное поле", bank.getError().toString());
        bank.setText("ПриватБанк");
        send.performClick();
        // With both fields filled, eight digits fail the card number check.
        assertEquals("Неверный номер карты", card.getError().toString());

        card.setText("1234567812345678");
        ByteArrayOutputStream backend = Session.backendLog();
        send.performClick();
        Host.idleUntil(profile::isFinishing);
        // The card number goes into the request as a JSON field.
        assertTrue(backend.toString().contains("\"cardNumber\":\"1234567812345678\""));
        assertEquals("Заявка на перевод принята", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // The cached balance drops by the amount sent: 150 - 100 = 50.
        assertEquals(50, ((BaseApplication) Host.application()).getCacheUtils().loadBalanceAndRating().getBalance(), 0);
    }

    @Test
    public void aTransferTheBackendRefusesShowsTheErrorDialog() throws Exception {
        Session.login("0501111111", "1111");
        final ProfileActivity profile = withdraw();
        // Lowered after the screen opened at 95, so the backend refuses rather than the screen:
        // 150 - 100 leaves 50, and taking 95 from that would go under 40.
        Host.backend.changeFunds(PHONE, -100);
        ((EditText) profile.findViewById(R.id.card_edit)).setText("1234567812345678");
        ((EditText) profile.findViewById(R.id.bank_edit)).setText("ПриватБанк");
        profile.findViewById(R.id.send).performClick();

        final Fragment withdraw = shown(profile);
        // The error dialog is a child of the withdraw fragment, added once the refusal comes back.
        Host.idleUntil(() -> withdraw.getChildFragmentManager().findFragmentByTag("transfer_error") != null);
        DialogFragment dialog = (DialogFragment) withdraw.getChildFragmentManager().findFragmentByTag("transfer_error");
        assertEquals("Чтобы вывести средства, на балансе должно быть не меньше 40 грн.", text(dialog.getView(), R.id.text));
        dialog.getView().findViewById(R.id.ok).performClick();
        // OK on the error dialog closes the profile screen.
        assertTrue(profile.isFinishing());
        // The refused transfer leaves the cached balance at 150.
        assertEquals(150, ((BaseApplication) Host.application()).getCacheUtils().loadBalanceAndRating().getBalance(), 0);
    }

    /** The text of the message screen shown (its view wrapped by the support library). */
    private static String message(ProfileActivity profile) {
        // Child 0 of the fragment's view holds the text.
        return ((TextView) ((ViewGroup) shown(profile).getView()).getChildAt(0)).getText().toString();
    }

    /** Opens the profile of the driver logged in and taps withdraw. */
    private static ProfileActivity withdraw() throws Exception {
        final ProfileActivity profile = ProfileTest.open();
        profile.findViewById(R.id.withdraw).performClick();
        // Either screen can come up, depending on the balance.
        Host.idleUntil(() -> shown(profile) instanceof MessageFragment || shown(profile) instanceof WithdrawFragment);
        return profile;
    }
}
