/*
 * Fetches count-and-sum statistics for a period and hands the list to the result handler. It
 * reverses the order when the caller marks the period as the current month.
 */
package com.jalberix.android.driver.asynctasks;

import com.jalberix.android.driver.asynctasks.basic.DriverApiAbstractResultAsyncTask;
import com.jalberix.android.driver.asynctasks.callbacks.ResultHandler;
import com.jalberix.android.driver.network.DriverApi;
import com.jalberix.server.dao.models.transport.CountAndSum;
import com.jalberix.server.dao.models.transport.Period;

import java.util.ArrayList;
import java.util.Collections;

public class GetHistoryStatisticsAsyncTask
  extends DriverApiAbstractResultAsyncTask<ArrayList<CountAndSum>> {

  private Period period;
  private boolean currentMonth;

  public GetHistoryStatisticsAsyncTask(DriverApi api, ResultHandler<ArrayList<CountAndSum>> resultHandler, Period period,
                                       boolean currentMonth) {
    super(api, resultHandler);
    this.period = period;
    this.currentMonth = currentMonth;
  }

  @Override
  protected ArrayList<CountAndSum> doInBackground(Object... params) {
    ArrayList<CountAndSum> result = api.getHistoryStatistics(period);
    // Reversal happens in place and only for a non-null list. For example, entries [a, b, c] reach
    // the handler as [c, b, a] when currentMonth is true.
    if (result != null && currentMonth) {
      Collections.reverse(result);
    }
    return result;
  }

  /**
   * Runs on the main thread and passes the result, null included, straight to resultHandler
   * without calling the superclass method.
   */
  @Override
  protected void onPostExecute(ArrayList<CountAndSum> result) {
    resultHandler.onResult(result);
  }
}
