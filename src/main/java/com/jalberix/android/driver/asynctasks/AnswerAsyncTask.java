/*
 * Sends a driver's accept-or-decline answer for one order through DriverApi on the AsyncTask
 * background thread. The boolean and order id are fixed at construction, and the server's Long
 * reply becomes the task result.
 */
package com.jalberix.android.driver.asynctasks;

import com.jalberix.android.driver.asynctasks.basic.DriverApiAbstractResultAsyncTask;
import com.jalberix.android.driver.asynctasks.callbacks.ResultHandler;
import com.jalberix.android.driver.network.DriverApi;

public class AnswerAsyncTask extends DriverApiAbstractResultAsyncTask<Long> {
  private boolean accept;
  private int orderId;

  public AnswerAsyncTask(DriverApi api, ResultHandler<Long> resultHandler, boolean accept, int orderId) {
    super(api, resultHandler);
    this.accept = accept;
    this.orderId = orderId;
  }

  @Override
  protected Long doInBackground(Object... params) {
    // The call runs on the background thread, so the network request stays off the main thread;
    // whatever answer returns, including null, is passed on unchanged.
    return api.answer(accept, orderId);
  }
}
