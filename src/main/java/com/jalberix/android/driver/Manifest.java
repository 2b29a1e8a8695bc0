/*
 * Holds the app's permission name strings as constants so code can use them without repeating the
 * literals.
 */
package com.jalberix.android.driver;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE="com.jalberix.android.driver.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.jalberix.android.driver.permission.MAPS_RECEIVE";
    }
}
