package com.jalberix.server.dao.models.transport;

/**
 * A time span in epoch milliseconds, from timeFrom to timeTo.
 */
public class Period {
    private long timeFrom;
    private long timeTo;


    public long getTimeFrom() {
        return timeFrom;
    }

    public void setTimeFrom(long timeFrom) {
        this.timeFrom = timeFrom;
    }

    public long getTimeTo() {
        return timeTo;
    }

    public void setTimeTo(long timeTo) {
        this.timeTo = timeTo;
    }
}
