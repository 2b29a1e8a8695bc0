/*
 * Asks the server for a route through the given points and yields the returned point array as the
 * task result. The input path is held from construction until the background call runs.
 */
package com.jalberix.android.driver.asynctasks;

import com.jalberix.android.driver.asynctasks.basic.DriverApiAbstractResultAsyncTask;
import com.jalberix.android.driver.asynctasks.callbacks.ResultHandler;
import com.jalberix.android.driver.network.DriverApi;
import com.jalberix.server.dao.models.transport.LatLon;

public class GetDirectionsAsyncTask extends DriverApiAbstractResultAsyncTask<LatLon[]> {

  private LatLon[] path;

  public GetDirectionsAsyncTask(DriverApi api, ResultHandler<LatLon[]> resultHandler, LatLon[] path) {
    super(api, resultHandler);
    this.resultHandler = resultHandler;
    this.path = path;
  }

  @Override
  protected LatLon[] doInBackground(Object... params) {
    // The same array reference given to the constructor is sent, so changing it before this runs
    // changes the request.
    return api.getDirections(path);
  }
}
