/*
 * Requests a password change for the current driver through DriverApi on the background thread and
 * yields the server's Boolean outcome as the task result.
 */
package com.jalberix.android.driver.asynctasks;

import com.jalberix.android.driver.asynctasks.basic.DriverApiAbstractResultAsyncTask;
import com.jalberix.android.driver.asynctasks.callbacks.ResultHandler;
import com.jalberix.android.driver.network.DriverApi;

public class ChangePasswordAsyncTask extends DriverApiAbstractResultAsyncTask<Boolean> {
  private String newPassword;

  public ChangePasswordAsyncTask(DriverApi api, ResultHandler<Boolean> resultHandler, String newPassword) {
    super(api, resultHandler);
    this.newPassword = newPassword;
  }

  @Override
  protected Boolean doInBackground(Object... params) {
    // Only the new password is sent; any session or identity the server needs comes from the
    // DriverApi instance.
    return api.changePassword(newPassword);
  }
}
