/*
 * Fetches the ride details for one order id and yields them as the task result for the handler.
 */
package com.jalberix.android.driver.asynctasks;

import com.jalberix.android.driver.asynctasks.basic.DriverApiAbstractResultAsyncTask;
import com.jalberix.android.driver.asynctasks.callbacks.ResultHandler;
import com.jalberix.android.driver.entities.RideInfoForDriver;
import com.jalberix.android.driver.network.DriverApi;

public class GetRideInfoAsyncTask
  extends DriverApiAbstractResultAsyncTask<RideInfoForDriver> {

  /**
   * This field has package visibility, unlike the private fields of the sibling tasks, so code in
   * this package can change it before execution.
   */
  int orderId;

  public GetRideInfoAsyncTask(DriverApi api, ResultHandler<RideInfoForDriver> resultHandler,
                              int orderId) {
    super(api, resultHandler);
    this.orderId = orderId;
  }

  @Override
  protected RideInfoForDriver doInBackground(Object... params) {
    return api.getRideInfo(orderId);
  }

}
