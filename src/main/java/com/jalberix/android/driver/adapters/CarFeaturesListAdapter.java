/*
 * Shows an array of feature keys as a list of text rows, one row per element in array order. Each
 * row's label is the string resource that FeatureUtils.resolveLabelId returns for the key. Rows
 * are recycled: the label view is looked up once per inflated row and kept in a holder stored as
 * the view's tag.
 */
package com.jalberix.android.driver.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalberix.android.driver.R;
import com.jalberix.android.driver.utils.FeatureUtils;

public class CarFeaturesListAdapter extends BaseAdapter {
    private String[] features;
    private LayoutInflater inflater;

    public CarFeaturesListAdapter(Context context, String[] features) {
        this.features = features;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHandler viewHandler;
        // A null convertView means there is no recycled row to reuse, so one is inflated and its
        // label cached in a new holder; otherwise the holder saved in the tag at inflation is read
        // back.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.features_car_list_child, null);
            viewHandler = new ViewHandler();
            viewHandler.label = (TextView) convertView.findViewById(R.id.label);
            convertView.setTag(viewHandler);
        } else {
            viewHandler = (ViewHandler) convertView.getTag();
        }
        viewHandler.fill(getItem(position));
        return convertView;
    }

    @Override
    public String getItem(final int position) {
        // Positions outside 0..length-1 throw ArrayIndexOutOfBoundsException.
        return features[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it moves when the array's contents shift.
        return position;
    }

    @Override
    public int getCount() {
        return features.length;
    }

    private class ViewHandler {
        TextView label;

        public void fill(final String feature) {
            label.setText(FeatureUtils.resolveLabelId(feature));
        }
    }
}
