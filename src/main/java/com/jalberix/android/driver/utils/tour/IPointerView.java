/*
 * Pairs the view shown for a tour step with the Pointer that places that view and drives its
 * buttons.
 */
package com.jalberix.android.driver.utils.tour;

import android.view.View;

public interface IPointerView {

    View getView();

    Pointer getPointer();
}
