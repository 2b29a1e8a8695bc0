package com.jalberix.server.dao.models.transport;

public class LatLon {
    private float lat;
    private float lon;


    public LatLon() {
    }

    public LatLon(float lat, float lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public float getLat() {
        return lat;
    }

    public void setLat(float lat) {
        this.lat = lat;
    }

    public float getLon() {
        return lon;
    }

    public void setLon(float lon) {
        this.lon = lon;
    }
}
