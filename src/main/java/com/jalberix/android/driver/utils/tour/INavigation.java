/*
 * Describes a control with back and next buttons whose visibility and text can be set, and which
 * reports clicks on those buttons to the registered callback.
 */
package com.jalberix.android.driver.utils.tour;

public interface INavigation {

    enum Button {
        BACK, NEXT
    }

    interface Callback {
        void onBackClicked();
        void onNextClicked();
    }

    void setButtonVisible(Button button, boolean visible);

    void setButtonText(Button button, int resId);

    void setCallback(Callback callback);
}
