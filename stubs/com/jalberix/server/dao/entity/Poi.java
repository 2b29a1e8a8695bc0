package com.jalberix.server.dao.entity;

/**
 * Stand-in for the backend server's Poi entity (a House), with the members the shared transport
 * classes call.
 */
public class Poi extends House {
    private String title;
    private String subtitle;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
