/*
 * Base for tasks whose result goes to a generic ResultHandler. Subclasses only implement
 * doInBackground, and onPostExecute, which runs on the main thread, forwards whatever they
 * returned.
 */
package com.jalberix.android.driver.asynctasks.basic;

import com.jalberix.android.driver.asynctasks.callbacks.ResultHandler;
import com.jalberix.android.driver.network.DriverApi;

public abstract class DriverApiAbstractResultAsyncTask<Result> extends DriverApiAsyncTask<Result> {

    protected ResultHandler<Result> resultHandler;
    
    protected DriverApiAbstractResultAsyncTask(DriverApi api, ResultHandler<Result> resultHandler) {
        super(api);
        this.resultHandler = resultHandler;
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        // A null handler is allowed, and the result is then dropped.
        if (resultHandler != null) {
            resultHandler.onResult(result);
        }
    }
    
}
