/*
 * Immutable holder for a single integer order identifier, with no getter.
 */
package com.jalberix.android.driver.model;

public class OrderId {
    private int value;

    public OrderId(int value) {
        this.value = value;
    }
}
