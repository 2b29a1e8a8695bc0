/*
 * Asks the server to send a recovery SMS code to the given phone number. The Boolean reply is the
 * task result.
 */
package com.jalberix.android.driver.asynctasks;

import com.jalberix.android.driver.asynctasks.basic.DriverApiAbstractResultAsyncTask;
import com.jalberix.android.driver.asynctasks.callbacks.ResultHandler;
import com.jalberix.android.driver.network.DriverApi;

public class GetSMSForRecoveryAsyncTask extends DriverApiAbstractResultAsyncTask<Boolean> {
  private String phone;

  public GetSMSForRecoveryAsyncTask(DriverApi api, ResultHandler<Boolean> resultHandler, String phone) {
    super(api, resultHandler);
    this.phone = phone;
  }

  @Override
  protected Boolean doInBackground(Object... params) {
    // The phone string is sent as given; any formatting or validation is left to the caller or the
    // server.
    return api.getSMSCodeForDriver(phone);
  }
}
