package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for Google Play Services' Polyline: one entry in its map's polyline list.
 */
public final class Polyline {
    private final List<Polyline> polylines;
    private final PolylineOptions options;

    public Polyline(List<Polyline> polylines, PolylineOptions options) {
        this.polylines = polylines;
        this.options = options;
    }

    public void remove() {
        polylines.remove(this);
    }

    public List<LatLng> getPoints() {
        return options.getPoints();
    }

    public int getColor() {
        return options.getColor();
    }
}
