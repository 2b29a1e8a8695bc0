/*
 * Tests the guided tour on the main screen. The info button starts it and adds views to the root
 * layout. The tour steps through seven titles with back and next, and while it runs the main
 * targets cannot be clicked. Closing at the last step or tapping the cancel mark ends it, removes
 * the added views and restores clicks. The helpers find the tour's views among the root's direct
 * children by type, so they rely on how the tour lays out its pointer and description.
 */
package com.jalberix.android.driver.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalberix.android.driver.Host;
import com.jalberix.android.driver.R;
import com.jalberix.android.driver.views.TourDescriptionView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TourTest {

    /**
     * The views the tour disables while it runs; assertClickable also checks the button inside the
     * tariff view.
     */
    private static final int[] TARGETS = {R.id.online, R.id.today_income, R.id.tariff, R.id.overflow_button};

    private MainActivity main;
    private ViewGroup root;

    @Before
    public void setUp() throws Exception {
        Session.start();
        main = Session.login("0501111111", "1111").get();
        root = (ViewGroup) main.findViewById(R.id.root_relative_layout);
    }

    /**
     * Searches only the root's direct children; the first match wins, and the result is null if
     * none matches.
     */
    private View child(Predicate<View> which) {
        for (int i = 0; i < root.getChildCount(); i++) {
            if (which.test(root.getChildAt(i))) {
                return root.getChildAt(i);
            }
        }
        return null;
    }

    private View info() {
        return child(view -> view instanceof Button && main.getString(R.string.lay_info).equals(Session.text(view)));
    }

    /** The cancel mark. */
    private View cancel() {
        // Takes the first ImageView among the root's children to be the cancel mark.
        return child(view -> view instanceof ImageView);
    }

    /** The description of the current step: title, subtitle, then back and next. */
    private ViewGroup step() {
        // The pointer is recognised by its second child being a TourDescriptionView.
        View pointer = child(view -> view instanceof FrameLayout && ((FrameLayout) view).getChildAt(1) instanceof TourDescriptionView);
        return pointer == null ? null : (ViewGroup) ((FrameLayout) pointer).getChildAt(1);
    }

    private String title() {
        return Session.text(step().getChildAt(0));
    }

    private View button(int index) {
        // Child 2 of the description holds back at index 0 and next at index 1.
        return ((ViewGroup) step().getChildAt(2)).getChildAt(index);
    }

    private void assertClickable(boolean clickable) {
        for (int id : TARGETS) {
            assertEquals(clickable, main.findViewById(id).isClickable());
        }
        assertEquals(clickable, main.findViewById(R.id.tariff).findViewById(R.id.button).isClickable());
    }

    @Test
    public void theTourWalksTheSevenTargetsBackAndForthAndEndsByCloseOrCancel() throws Exception {
        int children = root.getChildCount();
        assertClickable(true);
        info().performClick();
        Host.idleUntil(() -> true);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tour_label_button).getVisibility());
        // The tour adds three views to the root, and they are taken away again when it ends.
        assertEquals(children + 3, root.getChildCount());
        assertClickable(false);

        int[] titles = {R.string.activation_button, R.string.your_income, R.string.your_tariff, R.string.near_drivers,
                R.string.your_rating, R.string.your_balance, R.string.tour_menu};
        assertEquals(main.getString(titles[0]), title());
        // The first step has no back button.
        assertEquals(View.GONE, button(0).getVisibility());
        button(1).performClick();
        assertEquals(main.getString(titles[1]), title());
        button(0).performClick();
        assertEquals(main.getString(titles[0]), title());
        for (int i = 1; i < titles.length; i++) {
            button(1).performClick();
            assertEquals(main.getString(titles[i]), title());
            assertEquals(View.VISIBLE, button(0).getVisibility());
        }
        // On the last step the next button reads close, and the cancel mark is hidden.
        assertEquals(main.getString(R.string.close), Session.text(button(1)));
        assertEquals(View.GONE, cancel().getVisibility());
        // Close is then the only way out: it lies inside the screen, with a width above zero.
        Host.idleUntil(() -> true);
        View close = button(1);
        int[] at = new int[2];
        close.getLocationInWindow(at);
        View screen = main.getWindow().getDecorView();
        assertTrue(close.getWidth() > 0);
        // The close button's left and top, plus its width and height, must lie within the decor
        // view.
        assertTrue(at[0] >= 0 && at[0] + close.getWidth() <= screen.getWidth());
        assertTrue(at[1] >= 0 && at[1] + close.getHeight() <= screen.getHeight());

        button(1).performClick();
        assertNull(step());
        // Closing removes the tour views, hides the label and makes the targets clickable again.
        assertEquals(children, root.getChildCount());
        assertEquals(View.GONE, main.findViewById(R.id.tour_label_button).getVisibility());
        assertClickable(true);

        // Started again it begins at the first target; cancel ends it too.
        info().performClick();
        assertEquals(main.getString(titles[0]), title());
        // Moves off the first step before cancelling, so cancel is shown ending the tour midway.
        button(1).performClick();
        assertClickable(false);
        cancel().performClick();
        assertNull(step());
        assertEquals(children, root.getChildCount());
        assertClickable(true);
    }
}
