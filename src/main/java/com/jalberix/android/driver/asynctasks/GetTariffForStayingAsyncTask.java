/*
 * Fetches the tariff applied while staying from DriverApi on the background thread and yields it
 * as a Float.
 */
package com.jalberix.android.driver.asynctasks;

import com.jalberix.android.driver.asynctasks.basic.DriverApiAbstractResultAsyncTask;
import com.jalberix.android.driver.asynctasks.callbacks.ResultHandler;
import com.jalberix.android.driver.network.DriverApi;

public class GetTariffForStayingAsyncTask extends DriverApiAbstractResultAsyncTask<Float> {

  public GetTariffForStayingAsyncTask(DriverApi api, ResultHandler<Float> resultHandler) {
    super(api, resultHandler);
  }

  @Override
  protected Float doInBackground(Object... params) {
    // The value comes back boxed, so a null from the API reaches the handler unchanged.
    return api.getTariffForStaying();
  }
}
