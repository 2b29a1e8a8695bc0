/*
 * Sends an OrderStatus to the driver API on a background thread. The Long returned by
 * updateOrderStatus is passed unchanged to the ResultHandler when the task completes. The status
 * is fixed per instance, so each update needs a new task.
 */
package com.jalberix.android.driver.asynctasks;

import com.jalberix.android.driver.asynctasks.basic.DriverApiAbstractResultAsyncTask;
import com.jalberix.android.driver.asynctasks.callbacks.ResultHandler;
import com.jalberix.android.driver.entities.OrderStatus;
import com.jalberix.android.driver.network.DriverApi;

public class UpdateOrderStatusAsyncTask extends DriverApiAbstractResultAsyncTask<Long> {

    private OrderStatus status;

    public UpdateOrderStatusAsyncTask(DriverApi api, ResultHandler<Long> resultHandler, OrderStatus status) {
        super(api, resultHandler);
        this.status = status;
    }

    @Override
    protected Long doInBackground(Object... params) {
        return api.updateOrderStatus(status);
    }
    
}
