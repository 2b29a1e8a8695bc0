package com.jalberix.server.dao.models.transport;

/**
 * The totals every report carries.
 */
public class BaseReport {
    private int ridesAmount;
    private int distance;
    private int priceSum;


    public BaseReport() {
    }

    public BaseReport(int ridesAmount, int distance, int priceSum) {
        this.ridesAmount = ridesAmount;
        this.distance = distance;
        this.priceSum = priceSum;
    }
}
