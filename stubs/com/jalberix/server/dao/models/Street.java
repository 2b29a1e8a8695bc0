package com.jalberix.server.dao.models;

/**
 * Stand-in for the backend server's Street, with the members the shared transport classes call.
 */
public class Street {
    private String title;

    public Street(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
