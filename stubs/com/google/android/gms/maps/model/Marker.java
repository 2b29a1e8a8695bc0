package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for Google Play Services' Marker: one entry in its map's marker list; one marker of
 * the map shows its info window at a time.
 */
public final class Marker {
    private final List<Marker> markers;
    private final MarkerOptions options;
    private boolean infoWindowShown;

    public Marker(List<Marker> markers, MarkerOptions options) {
        this.markers = markers;
        this.options = options;
    }

    public void remove() {
        markers.remove(this);
    }

    /**
     * The anchor is ignored, unlike in Google Maps.
     */
    public void setAnchor(float anchorU, float anchorV) {
    }

    public void showInfoWindow() {
        for (Marker marker : markers) {
            marker.infoWindowShown = marker == this;
        }
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }
}
