/*
 * Triggers the server's sendTestGcm call from a background thread. The Boolean reply is the task
 * result for the handler.
 */
package com.jalberix.android.driver.asynctasks;

import com.jalberix.android.driver.asynctasks.basic.DriverApiAbstractResultAsyncTask;
import com.jalberix.android.driver.asynctasks.callbacks.ResultHandler;
import com.jalberix.android.driver.network.DriverApi;

public class SendGCMAsyncTask extends DriverApiAbstractResultAsyncTask<Boolean> {

  public SendGCMAsyncTask(DriverApi api, ResultHandler<Boolean> resultHandler) {
    super(api, resultHandler);
  }

  @Override
  protected Boolean doInBackground(Object... params) {
    return api.sendTestGcm();
  }
}
