package com.jalberix.server.dao.entity;

/**
 * Stand-in for the backend server's House entity, with the members the shared transport classes
 * call. Its street is the street's title.
 */
public class House {
    private Integer id;
    private String houseTitle;
    private float lat;
    private float lon;
    private String street;

    public Integer getId() {
        return id;
    }

    public String getHouseTitle() {
        return houseTitle;
    }

    public float getLat() {
        return lat;
    }

    public float getLon() {
        return lon;
    }

    public String getStreet() {
        return street;
    }
}
