package com.jalberix.server.dao.entity;

/**
 * Stand-in for the backend server's OrderPoint entity, with the members the shared transport
 * classes call.
 */
public class OrderPoint {
    private House house;
    private Integer porch;

    public House getHouse() {
        return house;
    }

    public Integer getPorch() {
        return porch;
    }
}
