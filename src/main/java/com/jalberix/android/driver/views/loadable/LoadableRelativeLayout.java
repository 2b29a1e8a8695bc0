/*
 * A RelativeLayout that can swap its children for a centred progress spinner, handing all of that
 * work to a LoadableLayoutImpl bound to this view.
 */
package com.jalberix.android.driver.views.loadable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class LoadableRelativeLayout extends RelativeLayout {

    private LoadableLayoutImpl loadableLayoutImpl = new LoadableLayoutImpl(this);

    public LoadableRelativeLayout(Context context) {
        super(context);
    }

    public LoadableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        // The spinner is created and added only here, after the XML children exist, so setLoaded
        // works only once inflation has finished.
        loadableLayoutImpl.onFinishInflate();
    }

    public void setLoaded(boolean loaded) {
        loadableLayoutImpl.setLoaded(loaded);
    }
}
