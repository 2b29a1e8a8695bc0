/*
 * Sends a registration id string to the server on the background thread and yields the Boolean
 * reply for the result handler.
 */
package com.jalberix.android.driver.asynctasks;

import com.jalberix.android.driver.asynctasks.basic.DriverApiAbstractResultAsyncTask;
import com.jalberix.android.driver.asynctasks.callbacks.ResultHandler;
import com.jalberix.android.driver.network.DriverApi;

public class SendRegistrationIdAsyncTask extends DriverApiAbstractResultAsyncTask<Boolean> {
  private String regId;

  public SendRegistrationIdAsyncTask(DriverApi api, ResultHandler<Boolean> resultHandler, String regId) {
    super(api, resultHandler);
    this.regId = regId;
  }

  @Override
  protected Boolean doInBackground(Object... params) {
    // The id is passed exactly as received at construction, with no check for null or empty
    // values.
    return api.sendRegistrationId(regId);
  }
}
