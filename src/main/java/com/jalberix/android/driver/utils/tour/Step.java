/*
 * One tour stop: the id of the view to highlight, where on it to point, and the pointer and view
 * shown for it.
 */
package com.jalberix.android.driver.utils.tour;

import android.content.Context;
import android.view.View;

public interface Step {

    int getViewToPointId();

    int getPointGravity();

    Pointer getPointer(Context context);

    View getPointerView(Context context);
}
