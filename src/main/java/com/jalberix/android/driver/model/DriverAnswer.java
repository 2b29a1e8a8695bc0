/*
 * Request body for DriverApi.answer. It holds the order id and an accept field, which that method
 * sets to "y" or "n".
 */
package com.jalberix.android.driver.model;

public class DriverAnswer {
    int orderId;
    String accept;

    public String getAccept() {
        return accept;
    }

    public void setAccept(String accept) {
        this.accept = accept;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }
}
