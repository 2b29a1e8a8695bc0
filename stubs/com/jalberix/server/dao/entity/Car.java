package com.jalberix.server.dao.entity;

/**
 * Stand-in for the backend server's Car entity, with the members the shared transport classes call.
 */
public class Car {
    private CarModel model;

    public CarModel getModel() {
        return model;
    }
}
