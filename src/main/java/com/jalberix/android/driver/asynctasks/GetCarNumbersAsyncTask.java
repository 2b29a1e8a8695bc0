/*
 * Loads the list of car numbers from DriverApi on the background thread and yields the array, as
 * returned, to the result handler.
 */
package com.jalberix.android.driver.asynctasks;

import com.jalberix.android.driver.asynctasks.basic.DriverApiAbstractResultAsyncTask;
import com.jalberix.android.driver.asynctasks.callbacks.ResultHandler;
import com.jalberix.android.driver.network.DriverApi;

public class GetCarNumbersAsyncTask extends DriverApiAbstractResultAsyncTask<String[]> {

  public GetCarNumbersAsyncTask(DriverApi api, ResultHandler<String[]> resultHandler) {
    super(api, resultHandler);
  }

  @Override
  protected String[] doInBackground(Object... params) {
    // No retry or fallback is applied; a failed call yields whatever getCarNumbers returns.
    return api.getCarNumbers();
  }
}
