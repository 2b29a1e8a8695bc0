package com.jalberix.server.dao.models.transport;

/**
 * The number of orders of one day and the sum of their prices.
 */
public class CountAndSum {
    private int count;
    private int sum;


    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getSum() {
        return sum;
    }

    public void setSum(int sum) {
        this.sum = sum;
    }
}
