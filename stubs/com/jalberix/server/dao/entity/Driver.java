package com.jalberix.server.dao.entity;

/**
 * Stand-in for the backend server's Driver entity, with the members the shared transport
 * classes call.
 */
public class Driver {
    private int id;
    private Car car;
    private float lastLat;
    private float lastLon;

    public int getId() {
        return id;
    }

    public Car getCar() {
        return car;
    }

    public float getLastLat() {
        return lastLat;
    }

    public float getLastLon() {
        return lastLon;
    }
}
