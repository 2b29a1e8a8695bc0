/*
 * Builds a per-day benefit list for a period, preferring the local cache and going to the server
 * only when the cache is missing or partial and the device has internet. The outcome is turned
 * into one labelled DateAndSumHandler per day, starting at the period's first day. Result.failed
 * marks data that is partial or made up.
 */
package com.jalberix.android.driver.asynctasks;

import com.jalberix.android.driver.asynctasks.basic.DriverApiAbstractResultAsyncTask;
import com.jalberix.android.driver.asynctasks.callbacks.ResultHandler;
import com.jalberix.android.driver.base.BaseApplication;
import com.jalberix.android.driver.entities.DateAndSumHandler;
import com.jalberix.android.driver.entities.generic.IntegerArrayList;
import com.jalberix.android.driver.utils.CacheUtils;
import com.jalberix.android.driver.utils.DateUtils;
import com.jalberix.server.dao.models.transport.Period;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class GetBenefitsAsyncTask extends DriverApiAbstractResultAsyncTask<GetBenefitsAsyncTask.Result> {
  private Period period;
  private boolean hasInternet;
  /**
   * This comes from the application so cached reads and writes share the same store as the rest of
   * the app.
   */
  private CacheUtils cacheUtils;

  public static class Result {
    public boolean failed;
    public ArrayList<DateAndSumHandler> result;
  }

  public GetBenefitsAsyncTask(BaseApplication baseApplication, ResultHandler<Result> resultHandler, Period period,
                              boolean hasInternet) {
    super(baseApplication.getApi(), resultHandler);
    this.period = period;
    this.hasInternet = hasInternet;
    cacheUtils = baseApplication.getCacheUtils();
  }

  @Override
  protected Result doInBackground(Object... params) {
    Result result = new Result();
    ArrayList<Integer> benefits = null;

    // A null LoadResult means nothing is cached for this period; a non-null one may still be
    // incomplete, as loadedFully shows.
    CacheUtils.LoadResult<IntegerArrayList> cacheResult = cacheUtils.getBenefits(period);

    if (cacheResult == null) {
      if (hasInternet) {
        benefits = api.getBenefits(period);
        // A fresh download is written back to the cache whatever it returned. Result.failed stays
        // false on this path unless the null check below sets it.
        cacheUtils.storeBenefits(period, benefits);
      }
    }
    else {
      benefits = cacheResult.result;
      result.failed = !cacheResult.loadedFully;

      // Partial cache data is kept as a fallback and is replaced only by a non-null download.
      if (result.failed && hasInternet) {
        ArrayList<Integer> loaded = api.getBenefits(period);

        if (loaded != null) {
          benefits = loaded;
          cacheUtils.storeBenefits(period, benefits);
          result.failed = false;
        }
      }
    }

    // Without data, each day gets a zero sum. For example, if daysBetweenDates returns 7, the list
    // holds seven zeros and the handler receives seven zero rows flagged as failed.
    if (benefits == null) {
      int count = DateUtils.daysBetweenDates(period.getTimeFrom(), period.getTimeTo());
      benefits = new ArrayList<>(Collections.nCopies(count, 0));
      result.failed = true;
    }

    result.result = prepareResult(benefits);

    return result;
  }

  /**
   * Pairs each sum, in list order, with consecutive calendar days starting at timeFrom, so index 0
   * is the first day and index 2 is two days later.
   */
  private ArrayList<DateAndSumHandler> prepareResult(ArrayList<Integer> list) {
    int count = list.size();
    Date date = new Date(period.getTimeFrom());

    ArrayList<DateAndSumHandler> result = new ArrayList<>(count);
    for (Integer sum : list) {
      result.add(new DateAndSumHandler(
        DateUtils.formatDay(date),
        DateUtils.formatDayOfWeek(date),
        sum,
        DateUtils.formatDayOfWeekShort(date)));
      date = DateUtils.shiftDay(date, 1);
    }

    return result;
  }
}
