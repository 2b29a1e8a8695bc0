package com.jalberix.android.driver.activities;

import android.support.v4.app.DialogFragment;
import android.widget.Button;
import android.widget.EditText;

import com.jalberix.android.driver.Host;
import com.jalberix.android.driver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @Test
    public void aSeededDriverLogsInAndReachesTheMainScreen() throws Exception {
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Host.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("license_dialog") != null);
        DialogFragment license = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("license_dialog");
        license.getView().findViewById(R.id.ok).performClick();

        ((EditText) activity.findViewById(R.id.login)).setText("0501111111");
        ((EditText) activity.findViewById(R.id.password)).setText("1111");
        Button login = (Button) activity.findViewById(R.id.auth_enter_button);
        assertTrue(login.isEnabled());
        login.performClick();

        Host.idleUntil(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(Host.application()).getNextStartedActivity().getComponent().getClassName());
    }
}
