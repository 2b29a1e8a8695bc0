package com.jalberix.server.dao.entity;

/**
 * Stand-in for the backend server's car model entity, with the members the shared transport
 * classes call.
 */
public class CarModel {
    private String carClass;

    public String getCarClass() {
        return carClass;
    }
}
