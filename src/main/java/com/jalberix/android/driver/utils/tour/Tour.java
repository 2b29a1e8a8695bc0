/*
 * Runs a step-by-step overlay tour inside a RelativeLayout. start dims the container with a
 * touch-blocking layer, adds a close button, and disables clicks on each step's target view and
 * its descendants. It then shows the first step. Each step raises its target above the dim layer
 * and adds the step's pointer view, placed so the pointer's anchor lands on the target point. The
 * back and next callbacks remove the current view, move the index and show the new step. end
 * restores clicks, removes the added views and notifies the listener.
 */
package com.jalberix.android.driver.utils.tour;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalberix.android.driver.R;
import com.jalberix.android.driver.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class Tour {

    public final RelativeLayout container;

    public final Step[] steps;

    private int currentStep = 0;

    private TourListener listener;

    private List<View> clickableViews = new ArrayList<> ();

    private final Context context;

    private View fade;

    private ImageView cancelButton;

    private final TransitionDrawable transitionDrawable;

    /**
     * Consumes every touch on the dim layer, so views underneath never receive it.
     */
    private View.OnTouchListener blockTouchListener = new View.OnTouchListener () {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    public Tour(RelativeLayout container, Step[] steps, TourListener listener) {
        this.container = container;
        this.steps = steps;
        this.listener = listener;
        this.context = container.getContext ();
        // Fades from transparent to a darker translucent black when the transition is started.
        transitionDrawable = new TransitionDrawable ( new Drawable[] {
                new ColorDrawable ( container.getResources ().getColor ( android.R.color.transparent ) ),
                new ColorDrawable ( container.getResources ().getColor ( R.color.transparent_black_darker ) )
        } );
    }

    /**
     * Needs at least one step. Each step's view id must exist in the container, since the
     * looked-up view is used without a null check.
     */
    public void start() {
        fade = new View ( context );
        fade.setOnTouchListener ( blockTouchListener );
        fade.setBackgroundDrawable ( transitionDrawable );
        transitionDrawable.startTransition ( 400 );
        // The layer covers the whole container.
        container.addView ( fade, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );

        cancelButton = new ImageView ( context );
        cancelButton.setImageResource ( R.drawable.x );
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams ( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
        lp.addRule ( RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE );
        final int padding20dp = ( int ) UiUtils.convertDpToPixel ( 20, context );
        cancelButton.setPadding ( padding20dp, padding20dp, padding20dp, padding20dp );
        container.addView ( cancelButton, lp );
        cancelButton.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                end ();
            }
        } );

        // Cleared so a repeated start does not restore views from an earlier run, and opens at the
        // first step again.
        clickableViews.clear ();
        currentStep = 0;

        for ( Step step : steps ) {
            View view = container.findViewById ( step.getViewToPointId () );
            makeUnclickable ( view );
        }

        initCurrentStep ();
    }

    /**
     * Walks the view tree depth first and records only views that were clickable. end re-enables
     * only those, leaving views that started unclickable as they were. setPressed(false) clears
     * any pressed look.
     */
    private void makeUnclickable(View view) {
        if ( view.isClickable () ) {
            clickableViews.add ( view );
            view.setClickable ( false );
            view.setPressed ( false );
        }

        if ( view instanceof ViewGroup ) {
            int childCount = ( ( ViewGroup ) view ).getChildCount ();
            for ( int i = 0; i < childCount; i++ ) {
                View childView = ( ( ViewGroup ) view ).getChildAt ( i );
                makeUnclickable ( childView );
            }
        }
    }

    /**
     * removeCurrentStepView relies on currentStep still indexing the step that is on screen.
     */
    private void end() {
        for ( View view : clickableViews ) {
            view.setClickable ( true );
        }
        container.removeView ( fade );
        container.removeView ( cancelButton );
        removeCurrentStepView ();

        if ( listener != null ) {
            listener.onTourEnded ();
        }
    }

    private void removeCurrentStepView() {
        View pointer = steps[currentStep].getPointerView ( context );
        container.removeView ( pointer );
    }

    /**
     * Order of bringToFront sets the drawing order: dim layer, then close button, then target. The
     * target shows undimmed, and the pointer view, added last, sits above all of them.
     */
    private void initCurrentStep() {
        Step step = steps[currentStep];

        View focusedView = container.findViewById ( step.getViewToPointId () );

        fade.bringToFront ();
        cancelButton.bringToFront();
        focusedView.bringToFront ();

        View pointerView = step.getPointerView ( context );
        // Zero is an unspecified measure spec, so the view takes its own size before it is laid
        // out.
        pointerView.measure ( 0, 0 );

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams ( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
        lp.addRule ( RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE );
        lp.addRule ( RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE );

        Pointer pointer = step.getPointer ( context );

        // getLeft and getTop are relative to the focused view's parent. Example: target at left
        // 100, top 200, measured height 60, CENTER_VERTICAL, arrow width 80 with a RIGHT anchor:
        // leftMargin is 100 + 0 − 80 = 20 and topMargin is 200 + 30 − 0 = 230.
        lp.leftMargin = focusedView.getLeft () + Utils.getLeft ( focusedView, step.getPointGravity () ) - pointer.getAnchor().x;
        lp.topMargin = focusedView.getTop () + Utils.getTop ( focusedView, step.getPointGravity () ) - pointer.getAnchor().y;

        if ( currentStep == 0 ) {
            pointer.setButtonVisible ( INavigation.Button.BACK, false );
        }

        // On the last step, next ends the tour, so its button reads close and the separate close
        // button is hidden.
        if ( isLastStep () ) {
            cancelButton.setVisibility ( View.GONE );
            pointer.setButtonText ( INavigation.Button.NEXT, R.string.close );
        } else {
            cancelButton.setVisibility ( View.VISIBLE );
        }

        pointer.setCallback ( new INavigation.Callback () {
            @Override
            public void onBackClicked() {
                // The view is removed before the index changes, because removeCurrentStepView
                // finds it through currentStep.
                removeCurrentStepView ();
                currentStep--;
                initCurrentStep ();
            }

            @Override
            public void onNextClicked() {
                if ( isLastStep () ) {
                    end ();
                } else {
                    removeCurrentStepView ();
                    currentStep++;
                    initCurrentStep ();
                }
            }
        } );

        container.addView ( pointerView, lp );
    }

    /**
     * With seven steps the last index is 6.
     */
    private boolean isLastStep() {
        return currentStep == steps.length - 1;
    }

    public interface TourListener {

        void onTourEnded();

    }

}
