/*
 * Lists OrderOption items with a title, a price and a checkbox-like view whose selected state
 * mirrors the option's checked flag. ArrayAdapter inflates each row and sets its title. Tapping a
 * row flips the flag on the OrderOption object itself, so the elements of the array returned by
 * getOptions carry the user's choices.
 */
package com.jalberix.android.driver.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalberix.android.driver.R;
import com.jalberix.android.driver.entities.OrderOption;

public class OptionsAdapter extends ArrayAdapter<OrderOption> {
    private final OrderOption[] options;

    public OptionsAdapter(Context context, OrderOption[] options) {
        // The superclass inflates layout_additional_option and puts each item's toString() into
        // option_title.
        super(context, R.layout.layout_additional_option, R.id.option_title, options);
        this.options = options;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        final OrderOption option = getItem(position);
        ((TextView) view.findViewById(R.id.option_price)).setText(option.getPrice());

        // The state shown is the view's selected flag, not a checked state, and it is reset on
        // each bind so recycled rows match their option.
        final View checkbox = view.findViewById(R.id.checkbox);
        checkbox.setSelected(option.isChecked());

        // Replaced on every bind so that the listener toggles the option now shown in this row.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                option.setChecked(!option.isChecked());
                checkbox.setSelected(option.isChecked());
            }
        });

        return view;
    }

    public OrderOption[] getOptions() {
        return options;
    }
}
