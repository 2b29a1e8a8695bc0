/*
 * Completes password recovery by sending the phone, the SMS short code, and the new password to
 * the server, and yields its Boolean reply.
 */
package com.jalberix.android.driver.asynctasks;

import com.jalberix.android.driver.asynctasks.basic.DriverApiAbstractResultAsyncTask;
import com.jalberix.android.driver.asynctasks.callbacks.ResultHandler;
import com.jalberix.android.driver.network.DriverApi;

public class PasswordRecoveryAsyncTask extends DriverApiAbstractResultAsyncTask<Boolean> {
  private String phone;
  private String shortPass;
  private String newPass;

  public PasswordRecoveryAsyncTask(DriverApi api, ResultHandler<Boolean> resultHandler,
                                   String phone, String shortPass, String newPass) {
    super(api, resultHandler);
    this.phone = phone;
    this.shortPass = shortPass;
    this.newPass = newPass;
  }

  @Override
  protected Boolean doInBackground(Object... params) {
    // The API takes the new password before the short code, the reverse of the constructor's
    // order. Swapping them here would send the code as the password.
    return api.recoverPassword(phone, newPass, shortPass);
  }
}
