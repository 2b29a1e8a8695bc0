/*
 * Logs the driver out through DriverApi on the background thread. The Boolean reply becomes the
 * task result.
 */
package com.jalberix.android.driver.asynctasks;

import com.jalberix.android.driver.asynctasks.basic.DriverApiAbstractResultAsyncTask;
import com.jalberix.android.driver.asynctasks.callbacks.ResultHandler;
import com.jalberix.android.driver.network.DriverApi;

public class LogoutAsyncTask extends DriverApiAbstractResultAsyncTask<Boolean> {

  public LogoutAsyncTask(DriverApi api, ResultHandler<Boolean> resultHandler) {
    super(api, resultHandler);
  }

  @Override
  protected Boolean doInBackground(Object... params) {
    // No local state is cleared here; only the server call is made.
    return api.logout();
  }
}
