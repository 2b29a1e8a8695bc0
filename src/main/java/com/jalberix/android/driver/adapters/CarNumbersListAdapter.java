/*
 * Shows an array of car numbers as radio-button rows and reports a tap on a row to the IListener
 * given to the constructor, passing that row's car number. The row layout's root view is itself
 * the RadioButton, and the holder kept in the view's tag lets recycled rows skip the cast. Each
 * bind sets both the row text and a fresh click listener for the current position.
 */
package com.jalberix.android.driver.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.jalberix.android.driver.R;

public class CarNumbersListAdapter extends BaseAdapter {
    private String[] carNumbers;
    private LayoutInflater inflater;
    /**
     * Must be non-null, because onClick calls it without a check.
     */
    private IListener listener;

    public CarNumbersListAdapter(Context context, String[] carNumbers, IListener listener) {
        this.carNumbers = carNumbers;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHandler viewHandler;
        if (convertView == null) {
            // The cast on the next lines requires radio_list_item's root to be a RadioButton, or
            // it throws ClassCastException.
            convertView = inflater.inflate(R.layout.radio_list_item, null);
            viewHandler = new ViewHandler();
            viewHandler.rb = (RadioButton) convertView;
            convertView.setTag(viewHandler);
        } else {
            viewHandler = (ViewHandler) convertView.getTag();
        }
        viewHandler.fill(getItem(position));
        // Set on every bind rather than once at inflation, because a recycled row may now show
        // another position, and the new listener captures the current one.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.selected(getItem(position));
            }
        });
        return convertView;
    }

    @Override
    public String getItem(final int position) {
        return carNumbers[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return carNumbers.length;
    }

    /**
     * Receives the car number of the tapped row.
     */
    public interface IListener {
        public void selected(final String carNumber);
    }

    private class ViewHandler {
        RadioButton rb;

        public void fill(final String carNumber) {
            rb.setText(carNumber);
        }
    }
}
