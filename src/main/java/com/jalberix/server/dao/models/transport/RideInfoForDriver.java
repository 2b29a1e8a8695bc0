/*
 * Summarises a ride for the driver as distance, total price, the price parts for distance and for
 * staying, and the staying time. It only stores these values and never checks that the parts add
 * up to the price.
 */
package com.jalberix.server.dao.models.transport;

public class RideInfoForDriver {
    private float distance;
    private int price;
    private float priceDistance;
    private float priceStaying;
    private int stayingTime;


    public RideInfoForDriver() {
    }

    /**
     * Arguments are stored as given. price is an int while its two parts are floats, so any
     * rounding is left to the caller.
     */
    public RideInfoForDriver(float distance, int price, float priceDistance, float priceStaying, int stayingTime) {
        this.distance = distance;
        this.price = price;
        this.priceDistance = priceDistance;
        this.priceStaying = priceStaying;
        this.stayingTime = stayingTime;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public float getPriceDistance() {
        return priceDistance;
    }

    public void setPriceDistance(float priceDistance) {
        this.priceDistance = priceDistance;
    }

    public float getPriceStaying() {
        return priceStaying;
    }

    public void setPriceStaying(float priceStaying) {
        this.priceStaying = priceStaying;
    }

    public int getStayingTime() {
        return stayingTime;
    }

    public void setStayingTime(int stayingTime) {
        this.stayingTime = stayingTime;
    }
}
