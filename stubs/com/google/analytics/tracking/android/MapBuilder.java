package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics v3's MapBuilder: nothing is sent, so nothing is kept.
 */
public class MapBuilder {

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        return new MapBuilder();
    }

    public static MapBuilder createException(String exceptionDescription, Boolean fatal) {
        return new MapBuilder();
    }

    /**
     * Always empty here; GA v3 returns the hit's fields.
     */
    public Map<String, String> build() {
        return new HashMap<>();
    }
}
