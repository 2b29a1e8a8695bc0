/*
 * Gets a GCM registration ID in the background and, when a non-empty one comes back, reports it to
 * the driver API. The Boolean outcome reaches the ResultHandler through the base class.
 * GoogleCloudMessaging is obtained for the BaseApplication passed to the constructor.
 */
package com.jalberix.android.driver.asynctasks;

import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.jalberix.android.driver.asynctasks.basic.DriverApiAbstractResultAsyncTask;
import com.jalberix.android.driver.asynctasks.callbacks.ResultHandler;
import com.jalberix.android.driver.base.BaseApplication;
import com.jalberix.android.driver.network.DriverApi;
import com.jalberix.android.driver.utils.Log;

import java.io.IOException;

public class UpdateGcmAsyncTask extends DriverApiAbstractResultAsyncTask<Boolean> {

    /**
     * GCM sender ID (project number).
     */
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Only written inside doInBackground, so it is null when a task starts and every task instance
     * registers anew.
     */
    private String regId;
    
    private BaseApplication baseApplication;
    
    public UpdateGcmAsyncTask(DriverApi api, ResultHandler<Boolean> resultHandler, BaseApplication baseApplication) {
        super(api, resultHandler);
        this.baseApplication = baseApplication;
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        if (TextUtils.isEmpty(regId)) {
            try {
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(baseApplication);
                regId = gcm.register(SENDER_ID);
                // An empty ID is not reported to the API, yet the task still ends with true.
                if (!TextUtils.isEmpty(regId)) {
                    api.updateGcm(regId);
                }
            } catch (IOException ex) {
                // Any IOException thrown inside the try is logged and becomes false for the
                // handler.
                Log.e("updateGcmTask", ex.getMessage(), ex);
                return false;
            }
        }
        return true;
    }
    
}
