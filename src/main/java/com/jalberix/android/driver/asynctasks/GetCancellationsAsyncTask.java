/*
 * Fetches how many cancellations the driver has left, retrying while the server reports a negative
 * count, and yields that count as the task result.
 */
package com.jalberix.android.driver.asynctasks;

import com.jalberix.android.driver.asynctasks.basic.DriverApiAbstractResultAsyncTask;
import com.jalberix.android.driver.asynctasks.callbacks.ResultHandler;
import com.jalberix.android.driver.network.DriverApi;

public class GetCancellationsAsyncTask extends DriverApiAbstractResultAsyncTask<Integer> {

  public GetCancellationsAsyncTask(DriverApi api, ResultHandler<Integer> resultHandler) {
    super(api, resultHandler);
  }

  @Override
  protected Integer doInBackground(Object... objects) {
    int count = -1;
    int maxTryCount = 5;

    // A negative value means failure. The call is made at most five times, and if every call is
    // negative, that last negative value is returned.
    while (count < 0 && maxTryCount > 0) {
      count = api.getAvailableCancellations();
      maxTryCount--;
    }
    return count;
  }

}
