/*
 * Defines the main-screen tour as an ordered list of steps, each naming a target view by id and
 * the point on it to aim at. Each step has a creator that builds an arrow drawable with a titled
 * description beside it. Tour reads a step's pointer and view, positions the view over the target,
 * and wires navigation through the pointer. Pointer views are built on first use and then kept for
 * the life of the enum constant.
 */
package com.jalberix.android.driver.utils.tour;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.jalberix.android.driver.R;
import com.jalberix.android.driver.utils.UiUtils;

public enum MainScreenGuideSteps implements Step {

    /**
     * The first anchor places the description relative to the arrow image: at its bottom, 2×m
     * right and m up, where m is the 10 dp margin. The second anchor (RIGHT, zero margins) is the
     * arrow point, its top-right corner. Tour lays that corner on the target's left edge at half
     * its height, because CENTER_VERTICAL has no horizontal part.
     */
    ACTIVE_BUTTON ( R.id.online, Gravity.CENTER_VERTICAL, new PointerViewCreator () {
        @Override
        IPointerView createPointerView(Context context) {
            // The pixel value UiUtils gives for 10 dp, truncated to int. It is used to build every
            // offset of this step.
            final int margin10dp = ( int ) UiUtils.convertDpToPixel ( 10, context );
            return Utils.createPointerView ( context, R.drawable.arrow_1,
                    new Utils.Anchor ( Gravity.BOTTOM, margin10dp * 2, -margin10dp ),
                    new Utils.Anchor ( Gravity.RIGHT ),
                    R.string.activation_button, R.string.activation_button_desc );
        }
    } ),

    INCOME ( R.id.today_income, Gravity.NO_GRAVITY, new PointerViewCreator () {
        @Override
        IPointerView createPointerView(Context context) {
            final int margin10dp = ( int ) UiUtils.convertDpToPixel ( 10, context );
            return Utils.createPointerView ( context, R.drawable.arrow_2,
                    new Utils.Anchor ( Gravity.RIGHT, margin10dp, margin10dp * -2 ),
                    new Utils.Anchor ( Gravity.BOTTOM, margin10dp * -2, 0 ),
                    R.string.your_income, R.string.your_income_ext );
        }
    } ),

    TARIFF ( R.id.tariff, Gravity.CENTER_VERTICAL, new PointerViewCreator () {
        @Override
        IPointerView createPointerView(Context context) {
            final int margin10dp = ( int ) UiUtils.convertDpToPixel ( 10, context );
            return Utils.createPointerView ( context, R.drawable.arrow_3,
                    new Utils.Anchor ( Gravity.NO_GRAVITY, margin10dp * 2, margin10dp * -2 ),
                    new Utils.Anchor ( Gravity.BOTTOM | Gravity.RIGHT, margin10dp * -2, margin10dp ),
                    R.string.your_tariff, R.string.your_tariff_ext );
        }
    } ),

    TARIFF_LABEL ( R.id.tour_label_button, Gravity.CENTER_VERTICAL, new PointerViewCreator () {
        @Override
        IPointerView createPointerView(Context context) {
            final int margin10dp = ( int ) UiUtils.convertDpToPixel ( 10, context );
            return Utils.createPointerView ( context, R.drawable.arrow_4,
                    new Utils.Anchor ( Gravity.NO_GRAVITY, margin10dp * 2, margin10dp * -2 ),
                    new Utils.Anchor ( Gravity.BOTTOM | Gravity.RIGHT, margin10dp, 0 ),
                    R.string.near_drivers, R.string.near_drivers_ext );
        }
    } ),

    RATING ( R.id.rating_layout, Gravity.BOTTOM, new PointerViewCreator () {
        @Override
        IPointerView createPointerView(Context context) {
            final int margin10dp = ( int ) UiUtils.convertDpToPixel ( 10, context );
            return Utils.createPointerView ( context, R.drawable.arrow_5,
                    new Utils.Anchor ( Gravity.BOTTOM, margin10dp * 2, margin10dp * -2 ),
                    new Utils.Anchor ( Gravity.NO_GRAVITY, margin10dp * -3, -margin10dp ),
                    R.string.your_rating, R.string.your_rating_ext );
        }
    } ),

    BALANCE ( R.id.balance_layout, Gravity.CENTER_VERTICAL, new PointerViewCreator () {
        @Override
        IPointerView createPointerView(Context context) {
            final int margin10dp = ( int ) UiUtils.convertDpToPixel ( 10, context );
            return Utils.createPointerView ( context, R.drawable.arrow_6,
                    new Utils.Anchor ( Gravity.BOTTOM, margin10dp * 2, margin10dp * -2 ),
                    new Utils.Anchor ( Gravity.TOP | Gravity.RIGHT, margin10dp, 0 ),
                    R.string.your_balance, R.string.your_balance_ext );
        }
    } ),

    MENU ( R.id.overflow_button, Gravity.CENTER_VERTICAL, new PointerViewCreator () {
        @Override
        IPointerView createPointerView(Context context) {
            final int margin10dp = ( int ) UiUtils.convertDpToPixel ( 10, context );
            // Integer arithmetic runs left to right: with m = 25, m * -3 / 2 is -75 / 2 = -37
            // (truncated toward zero), and m / 2 is 12.
            return Utils.createPointerView ( context, R.drawable.arrow_7,
                    new Utils.Anchor ( Gravity.BOTTOM, margin10dp * 2, margin10dp * -2 ),
                    new Utils.Anchor ( Gravity.TOP | Gravity.RIGHT, margin10dp * -3 / 2, margin10dp / 2 ),
                    R.string.tour_menu, R.string.tour_menu_ext );
        }
    } );

    /**
     * Id of the view in the container that this step highlights.
     */
    final int id;

    /**
     * Gravity choosing the point on the target view where the arrow tip lands.
     */
    final int gravity;

    final PointerViewCreator pvc;

    MainScreenGuideSteps(int id, int gravity, PointerViewCreator pvc) {
        this.id = id;
        this.gravity = gravity;
        this.pvc = pvc;
    }

    @Override
    public int getViewToPointId() {
        return id;
    }

    @Override
    public int getPointGravity() {
        return gravity;
    }

    @Override
    public Pointer getPointer(Context context) {
        return pvc.lazyInitPointerView ( context ).getPointer ();
    }

    @Override
    public View getPointerView(Context context) {
        return pvc.lazyInitPointerView ( context ).getView ();
    }

    /**
     * Caches one IPointerView per step. Step.getPointer and Step.getPointerView therefore refer to
     * the same view, and Tour can later remove exactly the view it added.
     */
    private static abstract class PointerViewCreator {

        IPointerView pointerView;

        /**
         * The context passed on the first call builds the view. Later calls reuse that view
         * whatever context they pass.
         */
        IPointerView lazyInitPointerView(Context context) {
            if ( pointerView == null ) {
                pointerView = createPointerView ( context );
            }

            return pointerView;
        }

        abstract IPointerView createPointerView(Context context);
    }

}
