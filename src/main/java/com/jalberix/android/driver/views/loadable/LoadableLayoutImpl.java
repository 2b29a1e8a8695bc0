/*
 * Shared loading-state logic for a ViewGroup. It adds a centred ProgressBar as a child and
 * switches between showing only that bar and showing every other child. The owner must call
 * onFinishInflate before setLoaded, because the bar is created there.
 */
package com.jalberix.android.driver.views.loadable;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class LoadableLayoutImpl {

    private final ViewGroup viewGroup;
    private ProgressBar progressBar;

    public LoadableLayoutImpl(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
    }

    protected void onFinishInflate() {
        progressBar = new ProgressBar(viewGroup.getContext());
        progressBar.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The rule takes effect only when viewGroup is a RelativeLayout.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        progressBar.setLayoutParams(layoutParams);
        viewGroup.addView(progressBar);

        // Starts in the loaded state, so the inflated children are visible and the bar is hidden.
        setLoaded(true);
    }

    public void setLoaded(boolean loaded) {
        // Children are counted on each call, so views added after inflation are switched too. The
        // bar is skipped by identity, so it never hides itself.
        int childCount = viewGroup.getChildCount();
        if (!loaded) {
            progressBar.setVisibility(View.VISIBLE);
            for (int i = 0; i < childCount; i++) {
                View child = viewGroup.getChildAt(i);
                if (!child.equals(progressBar)) {
                    child.setVisibility(View.GONE);
                }
            }
        } else {
            progressBar.setVisibility(View.GONE);
            for (int i = 0; i < childCount; i++) {
                View child = viewGroup.getChildAt(i);
                if (!child.equals(progressBar)) {
                    // Every other child becomes VISIBLE, including any that was GONE before
                    // loading started.
                    child.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
