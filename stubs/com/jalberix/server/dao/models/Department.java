package com.jalberix.server.dao.models;

/**
 * Stand-in for the backend server's Department, with the members the shared transport classes call.
 */
public class Department {
    private String name;

    public String getName() {
        return name;
    }
}
