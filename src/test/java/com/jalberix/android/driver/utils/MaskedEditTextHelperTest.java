/*
 * Runs MaskedEditTextHelper on a real EditText under Robolectric, with a mask in which each '#'
 * takes one digit. setUp attaches the helper before any text is set, so every setText and append
 * goes through it.
 */
package com.jalberix.android.driver.utils;

import android.app.Application;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MaskedEditTextHelperTest {

    private EditText phone;
    private MaskedEditTextHelper helper;

    @Before
    public void setUp() {
        phone = new EditText(RuntimeEnvironment.getApplication());
        // The mask has ten '#' slots, so exactly ten digits fill it.
        helper = new MaskedEditTextHelper('#', "# (##) ### ## ##");
        helper.setUp(phone);
    }

    @Test
    public void typedDigitsTakeTheMaskAndFillIt() {
        phone.setText("0671234567");
        assertEquals("0 (67) 123 45 67", phone.getText().toString());
        // The clean text is the typed digits alone, without the mask's spaces and brackets.
        assertEquals("0671234567", helper.getCleanText());
        assertTrue(helper.maskFilled());
    }

    @Test
    public void aFullTextTakesNoMoreDigits() {
        phone.setText("0671234567");
        // An eleventh digit is dropped, which leaves the text as it was.
        phone.append("8");
        assertEquals("0 (67) 123 45 67", phone.getText().toString());
    }

    @Test
    public void aShortNumberDoesNotFillTheMask() {
        phone.setText("067");
        // Three digits show the mask only up to the last filled slot; the ") " after it is not yet
        // added.
        assertEquals("0 (67", phone.getText().toString());
        assertFalse(helper.maskFilled());
    }
}
