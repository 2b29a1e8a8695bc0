/*
 * Backs an expandable list in which each group is a day (a DateHandler) and each child is one past
 * order of that day. The order lists and the per-group loaded flags belong to the
 * IHistoryOrdersContainer and are read through getOrders() and getLoaded(), both indexed by group
 * position, while the adapter keeps each group's order count and price sum in countsAndSums.
 * Expanding a group that is not loaded calls container.loadOrders with this adapter. updateOrders
 * then fills that group's list, computes its totals, marks it loaded and refreshes the views.
 * Until a group has orders it shows one placeholder row with either a spinner or a no-orders
 * message.
 */
package com.jalberix.android.driver.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalberix.android.driver.R;
import com.jalberix.android.driver.entities.DateHandler;
import com.jalberix.android.driver.fragments.IHistoryOrdersContainer;
import com.jalberix.android.driver.utils.DateUtils;
import com.jalberix.android.driver.utils.TextUtils;
import com.jalberix.server.dao.models.transport.CountAndSum;
import com.jalberix.server.dao.models.transport.OrdersHistoryToDriver;

import java.util.ArrayList;
import java.util.Collections;

public class HistoryOrdersExpandableListAdapter extends BaseExpandableListAdapter {
    /**
     * One entry per group; its size is the group count, so the container's order list and loaded
     * array need at least as many entries.
     */
    private ArrayList<DateHandler> parentItems;
    private IHistoryOrdersContainer container;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Both colors are resolved once in the constructor and reused for every header.
     */
    private int redColor;
    private int transparentColor;
    /**
     * One entry per group; a null entry means the totals are unknown and the header leaves count
     * and sum blank.
     */
    private ArrayList<CountAndSum> countsAndSums;

    public HistoryOrdersExpandableListAdapter(Context context, IHistoryOrdersContainer container, ArrayList<DateHandler> parentItems) {
        this.parentItems = parentItems;
        this.container = container;
        this.context = context;
        inflater = LayoutInflater.from(context);
        // nCopies returns an unmodifiable list, so it is copied into an ArrayList that
        // updateOrders can set() into; every entry starts null.
        this.countsAndSums = new ArrayList<CountAndSum>(Collections.<CountAndSum>nCopies(parentItems.size(), null));
        redColor = context.getResources().getColor(R.color.red);
        transparentColor = context.getResources().getColor(android.R.color.transparent);
    }

    /**
     * Takes the given list itself, which must cover every group position since headers and
     * onGroupExpanded index it; an entry with count 0 lets expansion skip loading.
     */
    public void setCountsAndSums(ArrayList<CountAndSum> countsAndSums) {
        this.countsAndSums = countsAndSums;
        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return container.getOrders().get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ArrayList<OrdersHistoryToDriver> child = container.getOrders().get(groupPosition);
        final Resources resources = parent.getResources();
        // A group with no orders still reports one child (see getChildrenCount), and that single
        // row becomes the placeholder.
        if (isLastChild && childPosition == 0 && child.isEmpty()) {
            // A recycled view is kept here only if it has a tag, and in the order branch only if
            // it has none, so the tag separates placeholder views from order views and a view of
            // the wrong kind is inflated anew.
            if (convertView == null || convertView.getTag() == null) {
                convertView = inflater.inflate(R.layout.exp_list_empty, null);
            }
            // The loaded flag chooses between a hidden spinner with the no-orders text and a
            // visible spinner with the loading text.
            if (container.getLoaded()[groupPosition]) {
                convertView.findViewById(R.id.progress_bar).setVisibility(View.INVISIBLE);
                ((TextView) convertView.findViewById(R.id.text))
                        .setText(resources.getString(R.string.no_orders));
            } else {
                convertView.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
                ((TextView) convertView.findViewById(R.id.text))
                        .setText(resources.getString(R.string.loading));
            }
        } else {
            if (convertView == null || convertView.getTag() != null) {
                convertView = inflater.inflate(R.layout.exp_list_child, null);
            }
            final TextView timeTextView = (TextView) convertView.findViewById(R.id.time);
            final TextView fromTextView = (TextView) convertView.findViewById(R.id.from);
            final LinearLayout toAddresses = (LinearLayout) convertView.findViewById(R.id.addresses);
            final TextView priceTextView = (TextView) convertView.findViewById(R.id.price);
            final TextView paymentTypeTextView = (TextView) convertView.findViewById(R.id.cash_caption);
            final TextView distanceTextView = (TextView) convertView.findViewById(R.id.distance);
            final OrdersHistoryToDriver orderToDriver = child.get(childPosition);
            timeTextView.setText(DateUtils.format_HH_MM(orderToDriver.getTime()));
            final String[] path = orderToDriver.getPath();
            // The path must hold at least one address, since path[0] is the start.
            fromTextView.setText(path[0]);
            // Keeps the first child of the addresses layout and removes the rest, so destination
            // rows from an earlier bind don't pile up; a view that had shown a 3-address path
            // holds 3 children, and removing 2 from index 1 leaves only the first.
            toAddresses.removeViewsInLayout(1, toAddresses.getChildCount() - 1);
            // A path with only a start address gets one destination row reading the city-ride
            // text; otherwise each entry after index 0 gets its own row, so a path of length 3
            // adds rows for path[1] and path[2].
            if (path.length == 1) {
                final View toAddressGroup = inflater.inflate(R.layout.to_address, null);
                ((TextView) toAddressGroup.findViewById(R.id.address))
                        .setText(context.getString(R.string.city_ride_address));
                toAddresses.addView(toAddressGroup);
            }
            for (int i = 1; i < path.length; i++) {
                final View toAddressGroup = inflater.inflate(R.layout.to_address, null);
                ((TextView) toAddressGroup.findViewById(R.id.address)).setText(path[i]);
                toAddresses.addView(toAddressGroup);
            }
            priceTextView.setText(String.format(resources.getString(R.string.n_hrn),
                    orderToDriver.getPrice()));
            // Only an exact, case-sensitive "cash" shows the cash caption; any other value, null
            // included, shows the cashless one.
            paymentTypeTextView.setText("cash".equals(orderToDriver.getPaymentType()) ?
                    context.getString(R.string.cash_short) : context.getString(R.string.cash_less_short));
            distanceTextView.setText(String.format(resources.getString(R.string.f_km),
                    orderToDriver.getDistance()));
            final ImageView statusImageView = (ImageView) convertView.findViewById(R.id.state);
            // Only status "COMPLETED" counts as done; any other status greys out time and
            // distance, hides price and payment type and shows the canceled icon.
            final boolean orderCompleted = "COMPLETED".equals(orderToDriver.getStatus());
            timeTextView.setEnabled(orderCompleted);
            distanceTextView.setEnabled(orderCompleted);
            // Visibility is set in both branches because a recycled view keeps whatever the last
            // order left.
            if (!orderCompleted) {
                priceTextView.setVisibility(View.INVISIBLE);
                paymentTypeTextView.setVisibility(View.INVISIBLE);
            } else {
                priceTextView.setVisibility(View.VISIBLE);
                paymentTypeTextView.setVisibility(View.VISIBLE);
            }
            statusImageView.setImageResource(orderCompleted ? R.drawable.executed_order :
                    R.drawable.canceled_order);
            convertView.setClickable(false);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Never below 1, so an empty or still-loading group can show its placeholder row.
        return Math.max(container.getOrders().get(groupPosition).size(), 1);
    }

    /**
     * The group's list is refilled in place with clear and addAll, so the container keeps the same
     * list object. Only completed orders add to the sum: orders of 50 COMPLETED, 30 CANCELED and
     * 20 COMPLETED give count 3 and sum 70.
     */
    public void updateOrders(int groupPosition, ArrayList<OrdersHistoryToDriver> orders) {
        final CountAndSum countAndSum = new CountAndSum();
        countsAndSums.set(groupPosition, countAndSum);
        countAndSum.setCount(orders.size());
        int sum = 0;
        for (OrdersHistoryToDriver order : orders) {
            if ("COMPLETED".equals(order.getStatus())) {
                sum += order.getPrice();
            }
        }
        countAndSum.setSum(sum);
        container.getOrders().get(groupPosition).clear();
        container.getOrders().get(groupPosition).addAll(orders);
        notifyDataSetChanged();
        container.getLoaded()[groupPosition] = true;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return container.getOrders().get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return parentItems.size();
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // A known count of zero marks the group loaded without a fetch, so its placeholder reads
        // no orders. Otherwise an unloaded group calls loadOrders on each expansion until
        // updateOrders sets its flag.
        super.onGroupExpanded(groupPosition);
        final boolean[] loaded = container.getLoaded();
        final CountAndSum countAndSum = countsAndSums.get(groupPosition);
        if (countAndSum != null && countAndSum.getCount() == 0) {
            loaded[groupPosition] = true;
        }
        if (!loaded[groupPosition]) {
            container.loadOrders(groupPosition, this);
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.exp_list_group, null);
        }
        // Set on every bind because headers are recycled between expanded and collapsed groups.
        if (isExpanded) {
            convertView.setBackgroundColor(redColor);
        } else {
            convertView.setBackgroundColor(transparentColor);
        }
        final TextView dayTextView = (TextView) convertView.findViewById(R.id.day);
        final TextView monthTextView = (TextView) convertView.findViewById(R.id.month);
        final TextView countTextView = (TextView) convertView.findViewById(R.id.count);
        final TextView sumDayTextView = (TextView) convertView.findViewById(R.id.sum_day);
        final CheckedTextView dayOfWeekTextView = (CheckedTextView) convertView.findViewById(R.id.day_of_week);

        final DateHandler dateHandler = parentItems.get(groupPosition);
        dayOfWeekTextView.setText(dateHandler.dayOfWeek);
        dayTextView.setText(dateHandler.day);
        monthTextView.setText(dateHandler.month);
        dayOfWeekTextView.setChecked(isExpanded);

        final CountAndSum countAndSum = countsAndSums.get(groupPosition);
        // Texts are cleared rather than left alone so a recycled header doesn't show another day's
        // totals.
        if (countAndSum == null) {
            countTextView.setText("");
            sumDayTextView.setText("");
        } else {
            final int count = countAndSum.getCount();
            sumDayTextView.setText(String.format(context.getString(R.string.n_hrn), countAndSum.getSum()));
            // The count goes through the n_orders plural resource, so the wording follows the
            // number.
            TextUtils.setQuantityString(countTextView, R.plurals.n_orders, count);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which change when the data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
