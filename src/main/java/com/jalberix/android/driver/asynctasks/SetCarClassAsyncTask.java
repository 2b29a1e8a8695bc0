/*
 * Sends a car-class change to the driver API on a background thread and gives the Boolean answer
 * to the ResultHandler through the base class's onPostExecute. The class string is fixed in the
 * constructor, and anything passed to execute() is ignored.
 */
package com.jalberix.android.driver.asynctasks;

import com.jalberix.android.driver.asynctasks.basic.DriverApiAbstractResultAsyncTask;
import com.jalberix.android.driver.asynctasks.callbacks.ResultHandler;
import com.jalberix.android.driver.network.DriverApi;

public class SetCarClassAsyncTask extends DriverApiAbstractResultAsyncTask<Boolean> {

    private String carClass;

    public SetCarClassAsyncTask(DriverApi api, ResultHandler<Boolean> resultHandler, String carClass) {
        super(api, resultHandler);
        this.carClass = carClass;
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        return api.setCurrentCarClass(carClass);
    }
    
}
