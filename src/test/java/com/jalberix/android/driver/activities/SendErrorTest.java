package com.jalberix.android.driver.activities;

import android.widget.EditText;

import com.jalberix.android.driver.Host;
import com.jalberix.android.driver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SendErrorTest {

    @Before
    public void setUp() throws Exception {
        Session.start();
    }

    @Test
    public void onlyTextThatIsNotBlankCanBeSentAndItReachesTheBackend() throws Exception {
        Session.login("0501111111", "1111");
        final SendErrorActivity activity = Robolectric.buildActivity(SendErrorActivity.class).setup().get();
        EditText text = (EditText) activity.findViewById(R.id.text);
        assertFalse(activity.findViewById(R.id.send).isEnabled());
        // Whitespace alone keeps the button off, just as the empty field does before and after.
        text.setText("   ");
        assertFalse(activity.findViewById(R.id.send).isEnabled());
        text.setText("Карта не оновлюється");
        assertTrue(activity.findViewById(R.id.send).isEnabled());
        text.setText("");
        assertFalse(activity.findViewById(R.id.send).isEnabled());

        text.setText(" Карта не оновлюється ");
        activity.findViewById(R.id.send).performClick();
        Host.idleUntil(activity::isFinishing);
        assertEquals("Спасибо!", ShadowToast.getTextOfLatestToast());
        // The text arrives untrimmed, after the phone with 38 in front and a colon and space, so
        // both of its own spaces stay and two spaces follow the colon.
        assertEquals(Collections.singletonList("380501111111:  Карта не оновлюється "), Host.backend.errors());
    }
}
