/*
 * Callbacks fired by profile actions: withdraw, change password and options.
 */
package com.jalberix.android.driver.interfaces;

public interface ProfileCallback {
    void onWithdrawClicked();

    void onChangePasswordClicked();

    void onOptionsClicked();
}
