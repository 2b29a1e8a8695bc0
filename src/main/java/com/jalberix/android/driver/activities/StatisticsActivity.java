/*
 * Shows per-day benefit data for one month at a time in a chart fragment and a table fragment,
 * with a navigation spinner choosing the month. Each spinner selection builds a Period, runs
 * GetBenefitsAsyncTask and, when it returns, gives the chart the full list and the table a
 * reversed copy, then marks the layout loaded. A day picked in either fragment is forwarded to the
 * other through daySelected, and back presses go to the chart fragment first.
 */
package com.jalberix.android.driver.activities;

import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.jalberix.android.driver.R;
import com.jalberix.android.driver.asynctasks.GetBenefitsAsyncTask;
import com.jalberix.android.driver.asynctasks.callbacks.ResultHandler;
import com.jalberix.android.driver.base.BaseActivity;
import com.jalberix.android.driver.entities.DateAndSumHandler;
import com.jalberix.android.driver.fragments.StatisticsChartFragment;
import com.jalberix.android.driver.fragments.StatisticsTableFragment;
import com.jalberix.android.driver.utils.DateUtils;
import com.jalberix.android.driver.utils.Log;
import com.jalberix.android.driver.utils.NetworkUtils;
import com.jalberix.android.driver.views.loadable.LoadableRelativeLayout;
import com.jalberix.server.dao.models.transport.Period;

import java.util.ArrayList;
import java.util.Date;

public class StatisticsActivity extends BaseActivity implements IcsAdapterView.OnItemSelectedListener {

    private LoadableRelativeLayout loadableRelativeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);

        loadableRelativeLayout = (LoadableRelativeLayout) findViewById(R.id.lrl);
        // Stays in its unloaded state until the first task result arrives.
        loadableRelativeLayout.setLoaded(false);

        // The activity passes itself as the selection listener, so each pick reaches
        // onItemSelected with the label's index.
        setupNavigationSpinner(this, setupFilterTypes(), this);
    }

    /**
     * Six spinner labels: index 0 is the current month, and each later index steps one more month
     * back from the first day of the current month, so index 5 names the month five back.
     */
    private String[] setupFilterTypes() {
        String[] res = new String[6];

        res[0] = getString(R.string.current_month);
        Date prevMonth = DateUtils.getFirstDayOfCurrentMonth();
        for (int i = 1; i < res.length; i++) {
            prevMonth = DateUtils.previousMonth(prevMonth);
            res[i] = DateUtils.formatFullMonthAndYearName(prevMonth);
        }

        return res;
    }

    /**
     * The period runs from previousMonth(periodEnd) to periodEnd. onItemSelected passes shift = 1 -
     * filterChosen, so entry 0 gives shift 1 and is the only one reported as the current month.
     */
    private boolean fillPeriod(Period p, Date curMonth, int shift) {
        Date periodEnd = DateUtils.shiftMonth(curMonth, shift);
        Date periodStart = DateUtils.previousMonth(periodEnd);
        p.setTimeFrom(periodStart.getTime());
        p.setTimeTo(periodEnd.getTime());
        return shift == 1;
    }

    @Override
    public void onItemSelected(IcsAdapterView<?> parent, View view, final int filterChosen, long id) {
        final Period p = new Period();
        Date curMonth = DateUtils.getFirstDayOfCurrentMonth();
        // Spinner index 0 gives shift 1 and index 3 gives shift -2; only index 0 is treated as the
        // current month.
        final boolean currentMonth = fillPeriod(p, curMonth, 1 - filterChosen);

        // Checked once before the task starts, and used both by the task and to choose the failure
        // message.
        final boolean hasInternet = NetworkUtils.hasInternet(this);
        new GetBenefitsAsyncTask(getBaseApplication(), new ResultHandler<GetBenefitsAsyncTask.Result>() {
            @Override
            public void onResult(GetBenefitsAsyncTask.Result resultWrapper) {
                // On failure the toast shows the generic error when online, otherwise the warning
                // that the data may be wrong without internet.
                if (resultWrapper.failed) {
                    showToast(hasInternet
                            ? getString(R.string.error)
                            : getString(R.string.no_internet_possibly_wrong_data));
                }

                ArrayList<DateAndSumHandler> result = resultWrapper.result;

                // Each fragment is looked up by its container id on every result; a missing one is
                // only logged and the other is still filled.
                StatisticsChartFragment chartFragment = getStatisticsChartFragment();
                if (chartFragment != null) {
                    chartFragment.onStatisticsReceived(resultWrapper.result);
                } else {
                    Log.e("StatisticsActivity", "chartFragment is null");
                }

                StatisticsTableFragment tableFragment = getStatisticsTableFragment();
                if (tableFragment != null) {
                    // For the current month the table gets only the days up to today, newest
                    // first. On day 5 that is entries 4, 3, 2, 1, 0. Past months get all entries,
                    // newest first too: the table's rows run in reverse to the day index.
                    int lastDay;
                    if (currentMonth) {
                        lastDay = DateUtils.getCurrentDay();
                    } else {
                        lastDay = result.size();
                    }

                    // Example for a past month with 30 entries: lastDay is 30 and table row i
                    // holds entry 29 - i.
                    ArrayList<DateAndSumHandler> resultForTable = new ArrayList<DateAndSumHandler>(lastDay);
                    for (int i = 0; i < lastDay; i++) {
                        resultForTable.add(result.get(lastDay - 1 - i));
                    }

                    tableFragment.onStatisticsReceived(resultForTable);
                } else {
                    Log.e("StatisticsActivity", "tableFragment is null");
                }

                // Set once both fragments have been handled, whether or not either was found.
                loadableRelativeLayout.setLoaded(true);
            }
        }, p, hasInternet).execute();

    }

    private StatisticsChartFragment getStatisticsChartFragment() {
        return ((StatisticsChartFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_chart));
    }

    private StatisticsTableFragment getStatisticsTableFragment() {
        return ((StatisticsTableFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_table));
    }

    @Override
    public void onNothingSelected(IcsAdapterView<?> parent) {
        // not needed
    }

    /**
     * Forwards a day picked in one fragment to the other, so the chart and the table select the
     * same day index.
     */
    public void daySelected(int dayIndex, boolean fromChart) {
        if (fromChart) {
            getStatisticsTableFragment().selectDay(dayIndex);
        } else {
            getStatisticsChartFragment().selectDay(dayIndex);
        }
    }

    @Override
    public void onBackPressed() {
        // The chart fragment gets the back press first; only when it returns false does the
        // activity handle it as usual.
        if (!getStatisticsChartFragment().onBackPressed()) {
            super.onBackPressed();
        }
    }
}
