/*
 * Generic one-method callback that DriverApiAbstractResultAsyncTask calls from onPostExecute with
 * the task's result.
 */
package com.jalberix.android.driver.asynctasks.callbacks;

public interface ResultHandler<Result> {
    
    public void onResult(Result result);
    
}
