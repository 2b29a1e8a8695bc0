package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play Services' BitmapDescriptor: nothing is drawn, so it holds nothing.
 */
public final class BitmapDescriptor {
}
