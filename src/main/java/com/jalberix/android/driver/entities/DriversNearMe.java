package com.jalberix.android.driver.entities;

import com.jalberix.android.driver.entities.generic.StringIntegerMap;

/**
 * The number of drivers near by car class, with the time it was loaded.
 */
public class DriversNearMe {

    private long timestamp;

    private StringIntegerMap map;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setMap(StringIntegerMap map) {
        this.map = map;
    }

    /**
     * A class the server did not name has no drivers near: 0.
     */
    public int get(String carClass) {
        Integer count = map.get(carClass);
        return count == null ? 0 : count;
    }
}
