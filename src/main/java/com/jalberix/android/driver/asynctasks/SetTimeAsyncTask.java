/*
 * Sends a time value to the driver API in the background. The base class's onPostExecute then
 * passes the Long returned by setTime to the ResultHandler on the main thread.
 */
package com.jalberix.android.driver.asynctasks;

import com.jalberix.android.driver.asynctasks.basic.DriverApiAbstractResultAsyncTask;
import com.jalberix.android.driver.asynctasks.callbacks.ResultHandler;
import com.jalberix.android.driver.network.DriverApi;

public class SetTimeAsyncTask extends DriverApiAbstractResultAsyncTask<Long> {

    private int time;

    public SetTimeAsyncTask(DriverApi api, ResultHandler<Long> resultHandler, int time) {
        super(api, resultHandler);
        this.time = time;
    }

    @Override
    protected Long doInBackground(Object... params) {
        return api.setTime(time);
    }
    
}
