/*
 * Shows a driver's order history as an expandable list with one group per day, filtered by a
 * spinner offering the last week, the current month or one of five earlier months. Choosing a
 * filter sets the period, rebuilds the day list and per-day state through initAdapter and
 * updateList, then requests count and sum statistics; if that request is not made, each day's
 * orders are loaded one by one through loadOrders. The dates, orders and loaded fields are
 * index-aligned per day and shared with the adapter, which receives this activity as its
 * container.
 */
package com.jalberix.android.driver.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.jalberix.android.driver.R;
import com.jalberix.android.driver.adapters.HistoryOrdersExpandableListAdapter;
import com.jalberix.android.driver.asynctasks.GetHistoryStatisticsAsyncTask;
import com.jalberix.android.driver.asynctasks.LoadOrdersHistoryAsyncTask;
import com.jalberix.android.driver.asynctasks.callbacks.ResultHandler;
import com.jalberix.android.driver.base.BaseActivity;
import com.jalberix.android.driver.entities.DateHandler;
import com.jalberix.android.driver.fragments.IHistoryOrdersContainer;
import com.jalberix.android.driver.utils.DateUtils;
import com.jalberix.android.driver.utils.NetworkUtils;
import com.jalberix.server.dao.models.transport.CountAndSum;
import com.jalberix.server.dao.models.transport.OrdersHistoryToDriver;
import com.jalberix.server.dao.models.transport.Period;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class HistoryActivity extends BaseActivity implements IHistoryOrdersContainer {

    /**
     * Start of the chosen range, written only by the last-week branch and by fillPeriod.
     */
    private Date startDate;
    /**
     * Range of the current filter; initAdapter reads it to build the day groups, and it is sent
     * with the statistics request.
     */
    private Period period;
    /**
     * True for the last-week and current-month filters; it sets the day order in initAdapter and
     * is passed to the statistics task.
     */
    private boolean currentMonth;
    private ExpandableListView expandableListView;
    private ArrayList<ArrayList<OrdersHistoryToDriver>> orders;
    /**
     * One flag per day group, index-aligned with dates and orders, reset to all false whenever
     * updateList runs.
     */
    private boolean[] loaded;
    private ArrayList<Date> dates;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_history);

        expandableListView = (ExpandableListView) findViewById(R.id.list);

        // Selecting spinner position p rebuilds the list for filter p, using the labels from
        // setupFilterTypes.
        setupNavigationSpinner(this, setupFilterTypes(), new IcsAdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(IcsAdapterView<?> adapterView, View view, int position, long id) {
                updateListEvent(position);
            }

            @Override
            public void onNothingSelected(IcsAdapterView<?> adapterView) {}
        });
        setupExpandableListView();
        dates = new ArrayList<Date>();
    }

    /**
     * Index 0 is last week, 1 the current month, and 2 to 6 the five months before it, newest
     * first: index 2 is the month before the current one, index 6 five months back.
     */
    private String[] setupFilterTypes() {
        String[] filterChoices = new String[7];
        filterChoices[0] = getString(R.string.last_week);
        filterChoices[1] = getString(R.string.current_month);
        Date month = DateUtils.getFirstDayOfCurrentMonth();
        for (int i = 2; i < filterChoices.length; i++) {
            month = DateUtils.previousMonth(month);
            filterChoices[i] = DateUtils.formatFullMonthAndYearName(month);
        }
        return filterChoices;
    }

    @Override
    public void updateList(int size) {
        if (orders != null) {
            orders.clear();
        }
        // One empty list per day group, so orders.get(i) matches dates.get(i); the old outer list
        // is cleared first, so any holder of it sees it empty.
        orders = new ArrayList<ArrayList<OrdersHistoryToDriver>>(size);
        for (int i = 0; i < size; i++) {
            orders.add(new ArrayList<OrdersHistoryToDriver>());
        }
        loaded = null;
        loaded = new boolean[size];
    }

    @Override
    public void loadOrders(final int groupPosition, final HistoryOrdersExpandableListAdapter adapter) {
        // Needs dates filled by initAdapter; the request spans from that day's start for the next
        // 24 hours.
        Date date = dates.get(groupPosition);
        final Period period = new Period();
        period.setTimeFrom(date.getTime());
        // one day in milliseconds
        period.setTimeTo(period.getTimeFrom() + 86400000L);
        // Checked once before the task runs, so the error toast appears only if the device was
        // online at request time; the adapter still gets the result when the task fails.
        final boolean hasInternet = NetworkUtils.hasInternet(this);
        LoadOrdersHistoryAsyncTask loadHistoryAsyncTask = new LoadOrdersHistoryAsyncTask(
                getBaseApplication(),
                new ResultHandler<LoadOrdersHistoryAsyncTask.Result>() {
                    @Override
                    public void onResult(LoadOrdersHistoryAsyncTask.Result resultWrapper) {
                        if (resultWrapper.failed && hasInternet) {
                            showToast(getString(R.string.error));
                        }
                        adapter.updateOrders(groupPosition, resultWrapper.result);
                    }
                },
                period,
                hasInternet
        );
        loadHistoryAsyncTask.execute();
    }

    public void updateListEvent(int filterChosen) {
        period = new Period();
        Date curMonth = DateUtils.getFirstDayOfCurrentMonth();
        // Ends at the start of tomorrow and begins 7 days earlier, so it spans today and the six
        // days before.
        if (filterChosen == 0) {
            Date toDate = DateUtils.getBeginningOfNextDay();
            period.setTimeTo(toDate.getTime());
            startDate = DateUtils.shiftDay(toDate, -7);
            period.setTimeFrom(startDate.getTime());
            currentMonth = true;
        } else if (filterChosen == 1) {
            period.setTimeFrom(curMonth.getTime());
            Date toDate = DateUtils.getBeginningOfNextDay();
            period.setTimeTo(toDate.getTime());
            currentMonth = true;
        } else {
            currentMonth = false;
            // Index 2 gives shift 0, index 3 gives -1, and so on, matching the month labels from
            // setupFilterTypes.
            fillPeriod(period, curMonth, 2 - filterChosen);
        }

        // Must run before any loading, because it fills dates and resets orders and loaded.
        final HistoryOrdersExpandableListAdapter adapter = initAdapter();
        expandableListView.setAdapter(adapter);

        GetHistoryStatisticsAsyncTask getHistoryStatisticsAsyncTask = new GetHistoryStatisticsAsyncTask(getDriverApi(), new ResultHandler<ArrayList<CountAndSum>>() {
            @Override
            public void onResult(ArrayList<CountAndSum> result) {
                if (result != null) {
                    adapter.setCountsAndSums(result);
                }
            }
        }, period, currentMonth);

        boolean success = executeTaskIfInternetEnabled(getHistoryStatisticsAsyncTask, false);
        if (!success) {
            // no statistics request was made: load the orders of every day instead
            for (int i = 0; i < dates.size(); i++) {
                loadOrders(i, adapter);
            }
        }
    }

    private void fillPeriod(Period period, Date curMonth, int shift) {
        // The period ends at curMonth shifted by shift months and starts one month earlier; with
        // shift 0 it covers the whole previous month.
        Date month = DateUtils.shiftMonth(curMonth, shift);
        startDate = DateUtils.previousMonth(month);
        period.setTimeFrom(startDate.getTime());
        period.setTimeTo(month.getTime());
    }

    private void setupExpandableListView() {
        expandableListView.setClickable(true);
        expandableListView.setGroupIndicator(null);

        // Keep only one group expanded at a time.
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                for (int i = 0; i < expandableListView.getAdapter().getCount(); i++) {
                    if (i != groupPosition) {
                        expandableListView.collapseGroup(i);
                    }
                }
            }
        });
    }

    private HistoryOrdersExpandableListAdapter initAdapter() {
        ArrayList<DateHandler> listDataHandlers = new ArrayList<DateHandler>();
        // Starts at the last day inside the period and steps back a day while still at or after
        // from; for last week that is today through six days ago, 7 groups.
        Date date = new Date(period.getTimeTo());
        date = DateUtils.shiftDay(date, -1);
        long from = period.getTimeFrom();
        ArrayList<Date> dates = getDates();
        // The shared field list is refilled in place, not replaced.
        dates.clear();
        while (date.getTime() >= from) {
            DateHandler dateHandler = new DateHandler(DateUtils.formatDay(date), DateUtils.formatDayOfWeek(date), DateUtils.formatMonth(date));
            listDataHandlers.add(dateHandler);
            dates.add(date);
            date = DateUtils.shiftDay(date, -1);
        }
        // Past months list the oldest day first; last week and current month keep the newest
        // first.
        if (!currentMonth) {
            Collections.reverse(dates);
            Collections.reverse(listDataHandlers);
        }

        // Resizes orders and loaded to the new day count so all three stay index-aligned.
        updateList(listDataHandlers.size());

        return new HistoryOrdersExpandableListAdapter(getBaseApplication(), this, listDataHandlers);
    }

    @Override
    public ArrayList<ArrayList<OrdersHistoryToDriver>> getOrders() {
        return orders;
    }

    @Override
    public ArrayList<Date> getDates() {
        return dates;
    }

    @Override
    public boolean[] getLoaded() {
        return loaded;
    }
}
