/*
 * Shows an array of feature keys as rows that each carry an icon and a label. For a key,
 * FeatureUtils supplies both the drawable id and the string id. Row views are recycled, and a
 * holder stored in the view's tag keeps the icon and label views so they are found only once per
 * inflated row. Items and ids map directly to array positions.
 */
package com.jalberix.android.driver.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalberix.android.driver.R;
import com.jalberix.android.driver.utils.FeatureUtils;

public class DriverFeaturesListAdapter extends BaseAdapter {
    private String[] features;
    private LayoutInflater inflater;

    public DriverFeaturesListAdapter(Context context, String[] features) {
        this.features = features;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHandler viewHandler;
        // With no recycled view, a row is inflated and both child views are cached; otherwise the
        // cached holder comes from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.features_list_child, null);
            viewHandler = new ViewHandler();
            viewHandler.icon = (ImageView) convertView.findViewById(R.id.icon);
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
        return position;
    }

    @Override
    public int getCount() {
        return features.length;
    }

    private class ViewHandler {
        ImageView icon;
        TextView label;

        /**
         * Both views are set on each bind, so a recycled row shows nothing left over from its
         * previous key.
         */
        public void fill(final String feature) {
            icon.setImageResource(FeatureUtils.resolveIconId(feature));
            label.setText(FeatureUtils.resolveLabelId(feature));
        }
    }
}
