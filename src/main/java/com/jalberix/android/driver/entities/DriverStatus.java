package com.jalberix.android.driver.entities;

/**
 * Статусы водителя:
 * AVAILABLE - доступен
 * UNAVAILABLE - имеет принятый заказ, приехал на место подачи или с пассажиром
 */
public enum  DriverStatus {
    /**
     * Declaration order fixes ordinal(): AVAILABLE is 0 and UNAVAILABLE is 1.
     */
    AVAILABLE,
    UNAVAILABLE
}
