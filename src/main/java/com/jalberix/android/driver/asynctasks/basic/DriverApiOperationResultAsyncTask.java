/*
 * Same pattern as DriverApiAbstractResultAsyncTask, but fixed to DriverApi.OperationResult and the
 * OperationResultHandler callback. That callback is not a ResultHandler, so it needs its own base.
 */
package com.jalberix.android.driver.asynctasks.basic;

import com.jalberix.android.driver.asynctasks.callbacks.OperationResultHandler;
import com.jalberix.android.driver.network.DriverApi;

public abstract class DriverApiOperationResultAsyncTask extends DriverApiAsyncTask<DriverApi.OperationResult> {

    protected OperationResultHandler resultHandler;
    
    protected DriverApiOperationResultAsyncTask(DriverApi api, OperationResultHandler resultHandler) {
        super(api);
        this.resultHandler = resultHandler;
    }

    @Override
    protected void onPostExecute(DriverApi.OperationResult result) {
        super.onPostExecute(result);
        // With no handler the task is fire-and-forget, and the result is discarded.
        if (resultHandler != null) {
            resultHandler.onResult(result);
        }
    }
    
}
