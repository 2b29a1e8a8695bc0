/*
 * Sends a text error message to the server from the background thread and yields the Boolean reply
 * to the result handler.
 */
package com.jalberix.android.driver.asynctasks;

import com.jalberix.android.driver.asynctasks.basic.DriverApiAbstractResultAsyncTask;
import com.jalberix.android.driver.asynctasks.callbacks.ResultHandler;
import com.jalberix.android.driver.network.DriverApi;

public class SendErrorAsyncTask extends DriverApiAbstractResultAsyncTask<Boolean> {

  private String message;

  public SendErrorAsyncTask(DriverApi api, ResultHandler<Boolean> resultHandler, String message) {
    super(api, resultHandler);
    this.message = message;
  }

  @Override
  protected Boolean doInBackground(Object... params) {
    // The message is sent once, with no retry if it fails.
    return api.sendError(message);
  }

}
