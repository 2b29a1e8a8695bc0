/*
 * Builds the view for each tour step and does the gravity arithmetic that places it.
 * createPointerView lays an arrow image at the origin of a frame and offsets the description from
 * the arrow by one anchor. It returns the frame with a Pointer whose anchor comes from a second
 * anchor on the same arrow. getTop and getLeft turn a gravity and margin into pixels inside a
 * measured view. Tour uses the same functions to find the point on the target view.
 */
package com.jalberix.android.driver.utils.tour;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalberix.android.driver.views.TourDescriptionView;

class Utils {

    static IPointerView createPointerView(final Context context, int arrow, final Anchor arrowStart, final Anchor arrowEnd,
                                         int title, int subtitle) {
        final TourDescriptionView descriptionView = new TourDescriptionView ( context );
        descriptionView.setTitle ( context.getString ( title ) );
        descriptionView.setSubtitle ( context.getString ( subtitle ) );

        final ImageView arrowImage = new ImageView ( context );
        arrowImage.setImageResource ( arrow );
        // The arrow must have a measured size before the anchor math below reads it.
        arrowImage.measure ( 0, 0 );

        final FrameLayout frameLayout = new FrameLayout ( context );
        // Lets the description draw outside the frame when anchor offsets push it past the frame's
        // edges.
        frameLayout.setClipChildren ( false );
        frameLayout.addView ( arrowImage, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT );

        FrameLayout.LayoutParams descLP = new FrameLayout.LayoutParams ( FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT );
        descLP.leftMargin = getLeft ( arrowImage, arrowStart );
        descLP.topMargin = getTop ( arrowImage, arrowStart );
        frameLayout.addView ( descriptionView, descLP );

        return new IPointerView() {
            @Override
            public View getView() {
                return frameLayout;
            }

            @Override
            public Pointer getPointer() {
                // Each call returns a new Pointer, but all of them delegate to the same
                // description view and compute the anchor from arrowEnd when asked.
                return new Pointer () {

                    @Override
                    public Pointer.Anchor getAnchor() {
                        return new Pointer.Anchor ( getLeft ( arrowImage, arrowEnd ), getTop ( arrowImage, arrowEnd ) );
                    }

                    @Override
                    public void setButtonVisible(Button button, boolean visible) {
                        descriptionView.setButtonVisible ( button, visible );
                    }

                    @Override
                    public void setButtonText(Button button, int resId) {
                        descriptionView.setButtonText ( button, resId );
                    }

                    @Override
                    public void setCallback(Callback callback) {
                        descriptionView.setCallback ( callback );
                    }
                };
            }
        };
    }

    /**
     * Single-gravity forms use zero margins and are used by Tour for the point on the target.
     */
    static int getTop(View view, int gravity) {
        return getTop ( view, new Utils.Anchor ( gravity, 0, 0 ) );
    }

    static int getLeft(View view, int gravity) {
        return getLeft ( view, new Utils.Anchor ( gravity, 0, 0 ) );
    }

    /**
     * Only the vertical bits of the gravity count. CENTER_VERTICAL gives half the measured height,
     * BOTTOM gives the full height, and TOP or none gives 0, each plus the vertical margin.
     * Example: height 50, BOTTOM, margin −20 gives 30.
     */
    static int getTop(View view, Utils.Anchor anchor) {
        switch ( anchor.gravity & Gravity.VERTICAL_GRAVITY_MASK ) {
            case Gravity.CENTER_VERTICAL:
                return view.getMeasuredHeight () / 2 + anchor.margin.vertical;
            case Gravity.BOTTOM:
                return view.getMeasuredHeight () + anchor.margin.vertical;
            default:
                return anchor.margin.vertical;
        }
    }

    /**
     * Mirrors getTop on the horizontal bits: center gives half the measured width, RIGHT the full
     * width, and anything else 0, plus the horizontal margin.
     */
    static int getLeft(View view, Utils.Anchor anchor) {
        switch ( anchor.gravity & Gravity.HORIZONTAL_GRAVITY_MASK ) {
            case Gravity.CENTER_HORIZONTAL:
                return view.getMeasuredWidth () / 2 + anchor.margin.horizontal;
            case Gravity.RIGHT:
                return view.getMeasuredWidth () + anchor.margin.horizontal;
            default:
                return anchor.margin.horizontal;
        }
    }

    static class Anchor {
        final int gravity;
        final Margin margin;

        Anchor(int gravity) {
            this ( gravity, 0, 0 );
        }

        Anchor(int gravity, Margin margin) {
            this.gravity = gravity;
            this.margin = margin;
        }

        /**
         * Takes horizontal before vertical, while Margin takes vertical first, so the arguments
         * are swapped on purpose here.
         */
        Anchor(int gravity, int horizontal, int vertical) {
            this.gravity = gravity;
            this.margin = new Margin ( vertical, horizontal );
        }
    }

    static class Margin {

        final int vertical;
        final int horizontal;

        Margin(int vertical, int horizontal) {
            this.vertical = vertical;
            this.horizontal = horizontal;
        }

    }

}
