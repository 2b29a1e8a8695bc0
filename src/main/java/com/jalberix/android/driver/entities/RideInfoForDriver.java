/*
 * Adds a cashless integer, with getter and setter, to the transport ride-info model of the same
 * name.
 */
package com.jalberix.android.driver.entities;

public class RideInfoForDriver extends com.jalberix.server.dao.models.transport.RideInfoForDriver {

    private int cashless;

    public int getCashless() {
        return cashless;
    }

    public void setCashless(int cashless) {
        this.cashless = cashless;
    }
}
