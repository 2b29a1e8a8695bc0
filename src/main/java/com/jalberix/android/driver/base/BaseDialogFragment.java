/*
 * Gives SherlockDialogFragment subclasses cached access to the hosting BaseActivity and, through
 * it, to the shared BaseApplication and DriverApi. Each getter resolves on its first call and then
 * reuses the value; the host must be a BaseActivity, and the fragment must be attached.
 */
package com.jalberix.android.driver.base;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.jalberix.android.driver.network.DriverApi;

public class BaseDialogFragment extends SherlockDialogFragment {

    private BaseActivity baseActivity;
    private BaseApplication baseApplication;
    private DriverApi driverApi;

    protected BaseActivity getBaseActivity() {
        if (baseActivity == null) {
            this.baseActivity = (BaseActivity) getActivity();
        }
        return baseActivity;
    }

    protected BaseApplication getBaseApplication() {
        if (baseApplication == null) {
            this.baseApplication = getBaseActivity().getBaseApplication();
        }
        return baseApplication;
    }

    protected DriverApi getDriverApi() {
        if (driverApi == null) {
            this.driverApi = getBaseActivity().getDriverApi();
        }
        return driverApi;
    }

}
