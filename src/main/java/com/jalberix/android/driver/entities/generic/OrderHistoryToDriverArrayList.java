/*
 * Named list of OrdersHistoryToDriver; the concrete subclass keeps the element type available
 * through reflection.
 */
package com.jalberix.android.driver.entities.generic;

import com.jalberix.server.dao.models.transport.OrdersHistoryToDriver;

import java.util.ArrayList;

public class OrderHistoryToDriverArrayList extends ArrayList<OrdersHistoryToDriver> {
}
