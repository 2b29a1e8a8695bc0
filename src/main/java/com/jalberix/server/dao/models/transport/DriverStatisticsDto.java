/*
 * Holds a driver's counters of completed, cancelled and declined orders, the cancellations still
 * left and the time online. Each is an int that stays zero until a setter fills it.
 */
package com.jalberix.server.dao.models.transport;

public class DriverStatisticsDto {
    private int totalCompletedOrders;
    private int totalCancelledOrders;
    private int totalDeclinedOrders;
    /**
     * Kept apart from the totals: nothing in this class derives it from totalCancelledOrders, so
     * whoever fills the object must set it.
     */
    private int remainingCancellations;
    /**
     * No unit is fixed here; the value is stored exactly as the caller supplies it.
     */
    private int totalTimeOnline;

    public int getTotalCompletedOrders() {
        return totalCompletedOrders;
    }

    public void setTotalCompletedOrders(int totalCompletedOrders) {
        this.totalCompletedOrders = totalCompletedOrders;
    }

    public int getTotalCancelledOrders() {
        return totalCancelledOrders;
    }

    public void setTotalCancelledOrders(int totalCancelledOrders) {
        this.totalCancelledOrders = totalCancelledOrders;
    }

    public int getTotalDeclinedOrders() {
        return totalDeclinedOrders;
    }

    public void setTotalDeclinedOrders(int totalDeclinedOrders) {
        this.totalDeclinedOrders = totalDeclinedOrders;
    }

    public int getRemainingCancellations() {
        return remainingCancellations;
    }

    public void setRemainingCancellations(int remainingCancellations) {
        this.remainingCancellations = remainingCancellations;
    }

    public int getTotalTimeOnline() {
        return totalTimeOnline;
    }

    public void setTotalTimeOnline(int totalTimeOnline) {
        this.totalTimeOnline = totalTimeOnline;
    }
}
