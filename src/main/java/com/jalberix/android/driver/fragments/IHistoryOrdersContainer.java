package com.jalberix.android.driver.fragments;

import com.jalberix.android.driver.adapters.HistoryOrdersExpandableListAdapter;
import com.jalberix.server.dao.models.transport.OrdersHistoryToDriver;

import java.util.ArrayList;
import java.util.Date;

/**
 * Contract for a holder of order history grouped by date. It exposes a list of dates, a list of
 * order lists and an array of loaded flags, plus calls to load the orders at a list position
 * through the adapter and to refresh that position.
 */
public interface IHistoryOrdersContainer {
    public void loadOrders(int listPosition, HistoryOrdersExpandableListAdapter historyAdapter);
    public void updateList(int listPosition);
    public ArrayList<Date> getDates();
    public ArrayList<ArrayList<OrdersHistoryToDriver>> getOrders();
    public boolean[] getLoaded();
}
