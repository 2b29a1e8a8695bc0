/*
 * Callback that DriverApiOperationResultAsyncTask subclasses invoke on the main thread with their
 * result.
 */
package com.jalberix.android.driver.asynctasks.callbacks;

import com.jalberix.android.driver.network.DriverApi;

public interface OperationResultHandler {
    
    public void onResult(DriverApi.OperationResult result);
    
}
