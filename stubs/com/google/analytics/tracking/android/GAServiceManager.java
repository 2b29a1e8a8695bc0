package com.google.analytics.tracking.android;

/**
 * Stand-in for Google Analytics v3's GAServiceManager: does nothing.
 */
public class GAServiceManager {
    private static final GAServiceManager INSTANCE = new GAServiceManager();

    public static GAServiceManager getInstance() {
        return INSTANCE;
    }
}
