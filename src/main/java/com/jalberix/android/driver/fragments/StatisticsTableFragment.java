/*
 * Shows the statistics as a list with the total of all sums and keeps the list selection in step
 * with StatisticsActivity. List positions and day indices run in opposite directions, so both item
 * clicks and selectDay convert with n - x - 1. With 30 items, position 0 is index 29.
 */
package com.jalberix.android.driver.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalberix.android.driver.R;
import com.jalberix.android.driver.activities.StatisticsActivity;
import com.jalberix.android.driver.adapters.StatisticsListAdapter;
import com.jalberix.android.driver.base.BaseFragment;
import com.jalberix.android.driver.entities.DateAndSumHandler;
import com.jalberix.android.driver.utils.Log;

import java.util.ArrayList;

public class StatisticsTableFragment extends BaseFragment {
    private StatisticsActivity statisticsActivity;
    private ListView listView;
    private TextView sumTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_statistics, container, false);
        listView = (ListView) rootView.findViewById(R.id.list);
        sumTextView = (TextView)rootView.findViewById(R.id.sum);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Only a StatisticsActivity is kept. Any other host is logged, and item clicks then update
        // the list without notifying an activity.
        if (activity instanceof StatisticsActivity) {
            this.statisticsActivity = (StatisticsActivity)activity;
        } else {
            Log.e("StatisticsTableFragment", "Attaching activity is not StatisticsActivity");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        statisticsActivity = null;
    }

    public void onStatisticsReceived(ArrayList<DateAndSumHandler> dateAndSumHandlers) {
        // The adapter and click listener are replaced on every call, so each delivery rebuilds the
        // list from the new data.
        listView.setAdapter(new StatisticsListAdapter(getBaseApplication(), dateAndSumHandlers));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (statisticsActivity != null) {
                    statisticsActivity.daySelected(parent.getCount() - position - 1, false);
                }

                ((StatisticsListAdapter)listView.getAdapter()).setSelection(position);
            }
        });

        // Adds up sumInt across all days; an empty list shows 0.
        int sum = 0;
        for(int i = 0; i < dateAndSumHandlers.size(); ++i) {
            sum += dateAndSumHandlers.get(i).sumInt;
        }

        sumTextView.setText(String.valueOf(sum));
    }

    public void selectDay(int index) {
        int n = listView.getAdapter().getCount();
        // Indices at or past the item count are ignored. Otherwise the converted position is
        // highlighted in the adapter, scrolled to and checked.
        if (index < n) {
            int k = n - index - 1;
            ((StatisticsListAdapter)listView.getAdapter()).setSelection(k);
            listView.smoothScrollToPosition(k);
            listView.setItemChecked(k, true);
        }
    }
}
