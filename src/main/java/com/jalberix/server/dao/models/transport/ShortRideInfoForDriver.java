package com.jalberix.server.dao.models.transport;

/**
 * The ride's status with its current price and distance, as the answer to a coordinate fix.
 */
public class ShortRideInfoForDriver {
    private String status;
    private int price;
    private float distance;


    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }
}
