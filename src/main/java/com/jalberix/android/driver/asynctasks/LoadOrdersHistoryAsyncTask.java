/*
 * Loads a driver's order history for a period, cache first, downloading only when the cache is
 * empty or partial and there is internet. Result.failed tells the handler whether the list may be
 * incomplete. The flow mirrors the benefits task, but a missing list becomes an empty one instead
 * of placeholder days.
 */
package com.jalberix.android.driver.asynctasks;

import com.jalberix.android.driver.asynctasks.basic.DriverApiAbstractResultAsyncTask;
import com.jalberix.android.driver.asynctasks.callbacks.ResultHandler;
import com.jalberix.android.driver.base.BaseApplication;
import com.jalberix.android.driver.entities.generic.OrderHistoryToDriverArrayList;
import com.jalberix.android.driver.utils.CacheUtils;
import com.jalberix.server.dao.models.transport.OrdersHistoryToDriver;
import com.jalberix.server.dao.models.transport.Period;

import java.util.ArrayList;

public class LoadOrdersHistoryAsyncTask
  extends DriverApiAbstractResultAsyncTask<LoadOrdersHistoryAsyncTask.Result> {

  public static class Result {
    public boolean failed;
    public ArrayList<OrdersHistoryToDriver> result;
  }

  private Period period;
  private boolean hasInternet;
  private CacheUtils cacheUtils;

  public LoadOrdersHistoryAsyncTask(BaseApplication baseApplication, ResultHandler<Result> resultHandler,
                                    Period period, boolean hasInternet) {
    super(baseApplication.getApi(), resultHandler);
    this.period = period;
    this.hasInternet = hasInternet;
    cacheUtils = baseApplication.getCacheUtils();
  }

  @Override
  protected Result doInBackground(Object... objects) {
    Result result = new Result();
    ArrayList<OrdersHistoryToDriver> orders = null;

    CacheUtils.LoadResult<OrderHistoryToDriverArrayList> cacheResult = cacheUtils.getOrdersHistory(period);

    // On a cache miss, a download is stored back even if it is null, and failed stays false unless
    // the null check below changes it.
    if (cacheResult == null) {
      if (hasInternet) {
        orders = api.ordersHistory(period);
        cacheUtils.storeOrdersHistory(period, orders);
      }
    }
    else {
      orders = cacheResult.result;
      result.failed = !cacheResult.loadedFully;

      // Partial cached orders stay in place unless the server returns a non-null list, which then
      // replaces them and clears the flag.
      if (result.failed && hasInternet) {
        ArrayList<OrdersHistoryToDriver> loaded = api.ordersHistory(period);

        if (loaded != null) {
          orders = loaded;
          cacheUtils.storeOrdersHistory(period, orders);
          result.failed = false;
        }
      }
    }

    // With neither cache nor network data, the handler receives an empty list marked failed, never
    // null.
    if (orders == null) {
      orders = new ArrayList<>();
      result.failed = true;
    }

    result.result = orders;

    return result;
  }
}
