package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play Services' BitmapDescriptorFactory.
 */
public final class BitmapDescriptorFactory {

    /**
     * Resource id ignored here.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
