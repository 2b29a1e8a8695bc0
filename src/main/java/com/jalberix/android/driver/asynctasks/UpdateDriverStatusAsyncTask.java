/*
 * Pushes a DriverStatus to the driver API on a background thread. When the task finishes, the
 * resulting OperationResult goes to an OperationResultHandler. The status is captured in the
 * constructor, so params passed to execute() are ignored.
 */
package com.jalberix.android.driver.asynctasks;

import com.jalberix.android.driver.asynctasks.basic.DriverApiOperationResultAsyncTask;
import com.jalberix.android.driver.asynctasks.callbacks.OperationResultHandler;
import com.jalberix.android.driver.entities.DriverStatus;
import com.jalberix.android.driver.network.DriverApi;

public class UpdateDriverStatusAsyncTask extends DriverApiOperationResultAsyncTask {

    private DriverStatus driverStatus;

    public UpdateDriverStatusAsyncTask(DriverApi api, OperationResultHandler resultHandler, DriverStatus driverStatus) {
        super(api, resultHandler);
        this.driverStatus = driverStatus;
    }

    @Override
    protected DriverApi.OperationResult doInBackground(Object... params) {
        return api.updateDriverStatus(driverStatus);
    }
    
}
