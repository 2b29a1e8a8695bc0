/*
 * Robolectric tests for recovering a password by SMS code from the login screen. The setup and the
 * accepted login screen come from StartAndLoginTest. askForCode runs the full request: tap
 * recover, confirm the SMS tip, wait for the backend to issue a code, then return the code dialog.
 * The tests then fill the dialog and check its validation, a successful change that logs in, and a
 * wrong code that closes the dialog.
 */
package com.jalberix.android.driver.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalberix.android.driver.Host;
import com.jalberix.android.driver.R;
import com.jalberix.android.driver.base.BaseApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.jalberix.android.driver.activities.StartAndLoginTest.accepted;
import static com.jalberix.android.driver.activities.Session.dialog;
import static com.jalberix.android.driver.activities.Session.shown;
import static com.jalberix.android.driver.activities.StartAndLoginTest.startedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class RecoveryTest {

    private static final String PHONE = "380501111111";

    @Before
    public void setUp() throws Exception {
        StartAndLoginTest.start();
    }

    @Test
    public void anSmsCodeSetsANewPasswordThatLogsIn() throws Exception {
        final LoginActivity activity = accepted();
        EditText phone = (EditText) activity.findViewById(R.id.login);
        TextView error = (TextView) activity.findViewById(R.id.error);
        // With the phone field empty, recover marks the field with an icon and the enter-phone
        // error, and opens no tip dialog.
        recover(activity);
        assertNotNull(phone.getCompoundDrawables()[0]);
        assertEquals(activity.getString(R.string.enter_phone_number), error.getText().toString());
        assertNull(dialog(activity, "TAG_SHOW_RECOVERY_DIALOG"));

        phone.setText("0501111111");
        View sms = askForCode(activity);
        EditText code = (EditText) sms.findViewById(R.id.short_code);
        EditText password = (EditText) sms.findViewById(R.id.new_pass);
        EditText again = (EditText) sms.findViewById(R.id.new_pass2);
        // With every field empty only the code is flagged. With the code filled, 5555 against 5556
        // flags the repeat field.
        sms.findViewById(R.id.ok).performClick();
        assertEquals(activity.getString(R.string.error_field_required), code.getError().toString());
        assertNull(password.getError());
        code.setText(Host.backend.smsCode(PHONE));
        password.setText("5555");
        again.setText("5556");
        sms.findViewById(R.id.ok).performClick();
        assertNotNull(again.getError());

        again.setText("5555");
        sms.findViewById(R.id.ok).performClick();
        // Matching passwords finish the login screen with the changed-password toast. The new
        // password is saved in the stored credentials and the main screen is started.
        Host.idleUntil(activity::isFinishing);
        assertEquals(activity.getString(R.string.password_changed), ShadowToast.getTextOfLatestToast());
        assertEquals("5555", ((BaseApplication) Host.application()).loadUserCredentials().password);
        assertEquals(MainActivity.class.getName(), startedActivity());
    }

    @Test
    public void aWrongCodeAsksToTryLater() throws Exception {
        final LoginActivity activity = accepted();
        ((EditText) activity.findViewById(R.id.login)).setText("0501111111");
        View sms = askForCode(activity);
        // Picks a code that cannot match: 1111 if the issued code is 0000, otherwise 0000.
        String wrong = Host.backend.smsCode(PHONE).equals("0000") ? "1111" : "0000";
        ((EditText) sms.findViewById(R.id.short_code)).setText(wrong);
        ((EditText) sms.findViewById(R.id.new_pass)).setText("5555");
        ((EditText) sms.findViewById(R.id.new_pass2)).setText("5555");
        sms.findViewById(R.id.ok).performClick();
        // A wrong code brings the try-later toast and the code dialog closes.
        Host.idleUntil(() -> activity.getString(R.string.error_try_in_ten_minutes).equals(ShadowToast.getTextOfLatestToast()));
        Host.idleUntil(() -> dialog(activity, "TAG_SHOW_SMS_CODE_DIALOG") == null);
    }

    /** Taps the recover button, the one below the login button. */
    private static void recover(LoginActivity activity) {
        // The recover button is found as the next sibling after the login button, so reordering
        // these buttons in the layout changes which view gets tapped.
        View login = activity.findViewById(R.id.auth_enter_button);
        ViewGroup buttons = (ViewGroup) login.getParent();
        buttons.getChildAt(buttons.indexOfChild(login) + 1).performClick();
    }

    /** The recover button, the SMS tip's continue, and the code dialog it leads to. */
    private static View askForCode(LoginActivity activity) throws Exception {
        recover(activity);
        View tip = shown(activity, "TAG_SHOW_RECOVERY_DIALOG");
        assertEquals(activity.getString(R.string.sms_recovery_tip), ((TextView) tip.findViewById(R.id.text)).getText().toString());
        tip.findViewById(R.id.ok).performClick();
        // Waits until the backend has issued a code for the number, so the caller can read it and
        // the code dialog is open.
        Host.idleUntil(() -> Host.backend.smsCode(PHONE) != null);
        return shown(activity, "TAG_SHOW_SMS_CODE_DIALOG");
    }
}
