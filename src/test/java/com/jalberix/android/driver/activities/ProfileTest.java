/*
 * Robolectric tests for the driver profile screen: loading and showing the driver's data and
 * photo, the change-password form's checks, and toggling and saving order options. Each also
 * covers what happens when the backend stops: the profile closes, or the options stay shut with a
 * toast. Each test logs in after Session.start, then opens the screen through open, which waits
 * until the name is filled. shown reports which fragment the shared container holds, and the waits
 * on it mark when an action has taken effect. options reopens the options list and readies its
 * rows for inspection.
 */
package com.jalberix.android.driver.activities;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jalberix.android.driver.Host;
import com.jalberix.android.driver.R;
import com.jalberix.android.driver.fragments.ChangePasswordFragment;
import com.jalberix.android.driver.fragments.OptionsFragment;
import com.jalberix.android.driver.fragments.ProfileFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() throws Exception {
        Session.start();
    }

    @Test
    public void theProfileShowsTheDriverCarBonusesAndPhotoAndClosesWhenItCannotLoad() throws Exception {
        Session.login("0501111111", "1111");
        ProfileActivity profile = open();
        final ImageView photo = (ImageView) profile.findViewById(R.id.driver_photo);
        // The photo loads after the text fields, so the test waits for a drawable before checking
        // that its bitmap is 16 px wide.
        Host.idleUntil(() -> photo.getDrawable() != null);
        assertEquals(16, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        assertEquals("Іван Петренко", text(profile, R.id.name));
        assertEquals("0 (50) 111 11 11", text(profile, R.id.phone));
        assertEquals("Skoda Octavia", text(profile, R.id.car_model));
        assertEquals("AA1111AA", text(profile, R.id.car_number));
        assertEquals("UA213223130000026007233566001", text(profile, R.id.account_id));
        assertEquals("150 грн", text(profile, R.id.bonuses_account));
        assertEquals(4.5f, ((RatingBar) profile.findViewById(R.id.rating)).getRating(), 0);

        // With the backend stopped, a freshly built profile cannot load, so it finishes itself and
        // shows the error toast.
        Host.backend.stop();
        final ProfileActivity failed = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        Host.idleUntil(failed::isFinishing);
        assertEquals("Ошибка", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changePasswordRefusesEmptyAndMismatchedFieldsAndTheNewPasswordLogsIn() throws Exception {
        Session.login("0501111111", "1111");
        final ProfileActivity profile = open();
        profile.findViewById(R.id.change_password).performClick();
        Host.idleUntil(() -> shown(profile) instanceof ChangePasswordFragment);
        EditText pass = (EditText) profile.findViewById(R.id.new_pass);
        EditText pass2 = (EditText) profile.findViewById(R.id.new_pass2);
        View change = profile.findViewById(R.id.change_password);

        // The checks run in order and stop at the first failure. Both fields empty flags only the
        // first. With the first filled, the second is flagged as required. With 5555 and 5556 the
        // second gets the mismatch error.
        change.performClick();
        assertEquals("Обязательное поле", pass.getError().toString());
        assertNull(pass2.getError());
        pass.setText("5555");
        change.performClick();
        assertEquals("Обязательное поле", pass2.getError().toString());
        pass2.setText("5556");
        change.performClick();
        assertEquals("Пароли не совпадают", pass2.getError().toString());

        pass2.setText("5555");
        change.performClick();
        // Matching passwords send the change and return the container to the profile fragment,
        // with a confirmation toast.
        Host.idleUntil(() -> shown(profile) instanceof ProfileFragment);
        assertEquals("Пароль изменён", ShadowToast.getTextOfLatestToast());

        // The saved password no longer logs in by itself; the new one does.
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A new login screen tries the saved credentials, which now fail, so it shows its error.
        // Entering 5555 and tapping enter then finishes it.
        Host.idleUntil(() -> login.findViewById(R.id.error).getVisibility() == View.VISIBLE);
        ((EditText) login.findViewById(R.id.password)).setText("5555");
        login.findViewById(R.id.auth_enter_button).performClick();
        Host.idleUntil(login::isFinishing);
    }

    @Test
    public void orderOptionsLoadToggleAndSaveAndCloseWhenTheyCannotLoad() throws Exception {
        Session.login("0501111111", "1111");
        final ProfileActivity profile = open();
        final ListView list = options(profile);
        // At first row 0 (20 грн) is off and row 1 is on. Clicking both swaps them, and saving
        // returns to the profile.
        assertEquals("Дитяче крісло", text(list.getChildAt(0), R.id.option_title));
        assertEquals("20 грн", text(list.getChildAt(0), R.id.option_price));
        assertFalse(list.getChildAt(0).findViewById(R.id.checkbox).isSelected());
        assertTrue(list.getChildAt(1).findViewById(R.id.checkbox).isSelected());

        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        assertTrue(list.getChildAt(0).findViewById(R.id.checkbox).isSelected());
        profile.findViewById(R.id.save).performClick();
        Host.idleUntil(() -> shown(profile) instanceof ProfileFragment);
        assertEquals("Настройки сохранены", ShadowToast.getTextOfLatestToast());

        // Reopening the options loads them again, so the swapped state shown here must come from
        // what was saved.
        ListView saved = options(profile);
        assertTrue(saved.getChildAt(0).findViewById(R.id.checkbox).isSelected());
        assertFalse(saved.getChildAt(1).findViewById(R.id.checkbox).isSelected());
        // Back returns to the profile. Then, with the backend stopped, tapping options shows the
        // no-connection toast and leaves the profile fragment in place.
        profile.onBackPressed();

        Host.backend.stop();
        profile.findViewById(R.id.options).performClick();
        Host.idleUntil(() -> ShadowToast.showedToast("Нет подключения к интернету"));
        assertTrue(shown(profile) instanceof ProfileFragment);
    }

    /** Opens the profile of the driver logged in and waits until it is loaded. */
    static ProfileActivity open() throws Exception {
        final ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        Host.idleUntil(() -> text(profile, R.id.name).length() > 0);
        return profile;
    }

    /** Taps the options item and waits for their list. */
    private static ListView options(final ProfileActivity profile) throws Exception {
        profile.findViewById(R.id.options).performClick();
        // The save button turns enabled only once the options are loaded, so the wait covers both
        // the fragment swap and the load.
        Host.idleUntil(() -> shown(profile) instanceof OptionsFragment && profile.findViewById(R.id.save).isEnabled());
        ListView list = (ListView) profile.findViewById(R.id.options_list_view);
        // populateItems creates the list's child rows without a real layout pass. Without it
        // getChildAt would find no rows.
        shadowOf(list).populateItems();
        return list;
    }

    static Fragment shown(ProfileActivity profile) {
        return profile.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * parent may be a View or an Activity. Any other type fails the cast to Activity, and the
     * found view must be a TextView.
     */
    static String text(Object parent, int id) {
        View view = parent instanceof View ? ((View) parent).findViewById(id) : ((android.app.Activity) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
