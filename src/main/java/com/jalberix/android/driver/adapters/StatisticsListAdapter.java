/*
 * Shows one row per DateAndSumHandler, giving its day, weekday and sum, and marks as checked only
 * the row whose position equals selectedIndex, through CheckableRelativeLayout. A holder stored in
 * each row's tag keeps the child views, so findViewById runs once per inflated row. setSelection
 * only stores the index. Rows already on screen keep their old checked state until the list binds
 * them again, for example after notifyDataSetChanged.
 */
package com.jalberix.android.driver.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.jalberix.android.driver.R;
import com.jalberix.android.driver.entities.DateAndSumHandler;
import com.jalberix.android.driver.views.CheckableRelativeLayout;

import java.util.ArrayList;

public class StatisticsListAdapter extends BaseAdapter {
    private ArrayList<DateAndSumHandler> dateAndSumHandlers;
    private LayoutInflater inflater;
    /**
     * -1 matches no position, so at first no row is checked.
     */
    private int selectedIndex = -1;

    public StatisticsListAdapter(Context context, ArrayList<DateAndSumHandler> dateAndSumHandlers) {
        this.dateAndSumHandlers = dateAndSumHandlers;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHandler viewHandler;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.statistics_list_child, null);
            viewHandler = new ViewHandler();
            // statistics_list_child's root must be a CheckableRelativeLayout for this cast to
            // succeed.
            viewHandler.layout = (CheckableRelativeLayout) convertView;
            viewHandler.day = (CheckedTextView) convertView.findViewById(R.id.day);
            viewHandler.dayOfWeek = (CheckedTextView) convertView.findViewById(R.id.day_of_week);
            viewHandler.sum = (CheckedTextView) convertView.findViewById(R.id.sum_day);
            convertView.setTag(viewHandler);
        } else {
            viewHandler = (ViewHandler) convertView.getTag();
        }
        // Recomputed on each bind, so a recycled row that was checked becomes unchecked when it
        // shows another position.
        final boolean isSelected = position == selectedIndex;
        viewHandler.fill(getItem(position), isSelected);
        return convertView;
    }

    /**
     * No range check: any index outside 0..count-1, such as -1, leaves every row unchecked.
     */
    public void setSelection(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public DateAndSumHandler getItem(final int position) {
        return dateAndSumHandlers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return dateAndSumHandlers.size();
    }

    private class ViewHandler {
        CheckableRelativeLayout layout;
        CheckedTextView day;
        CheckedTextView dayOfWeek;
        CheckedTextView sum;

        /**
         * All three texts and the checked state are set together so no value from a recycled row's
         * previous item remains.
         */
        public void fill(DateAndSumHandler dateAndSumHandler, boolean checked) {
            day.setText(dateAndSumHandler.day);
            dayOfWeek.setText(dateAndSumHandler.dayOfWeek);
            sum.setText(dateAndSumHandler.sum);
            layout.setChecked(checked);
        }
    }
}
