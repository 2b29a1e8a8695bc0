package com.jalberix.android.driver.enums;

public enum  Status {
    /**
     * Declaration order fixes ordinal(), and WAITING_LOCATION sits between OFFLINE and ONLINE.
     */
    OFFLINE,
    WAITING_LOCATION,
    ONLINE,
    PAUSE
}
