/*
 * Extends the transport order model with a cashless integer field, read and written through a
 * getter and setter.
 */
package com.jalberix.android.driver.entities;

public class OrderToDriver extends com.jalberix.server.dao.models.transport.OrderToDriver {

    private int cashless;

    public int getCashless() {
        return cashless;
    }

    public void setCashless(int cashless) {
        this.cashless = cashless;
    }
}
