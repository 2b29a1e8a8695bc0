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

    public int getRidesAmount() {
        return ridesAmount;
    }

    public void setRidesAmount(int ridesAmount) {
        this.ridesAmount = ridesAmount;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getPriceSum() {
        return priceSum;
    }

    public void setPriceSum(int priceSum) {
        this.priceSum = priceSum;
    }
}
