/*
 * Order states, each paired with a string value returned by getValue that can differ from the
 * constant name.
 */
package com.jalberix.android.driver.entities;

public enum OrderStatus {
    ON_PLACE("ON_PLACE"),
    WITH_PASSENGER("WITH_PASSENGER"),
    COMPLETED("COMPLETED"),
    CITY_RIDE("CITY_RIDE"),
    /** Междугородняя поездка на паузе */
    PAUSED_CITY_RIDE("PAUSED"),
    CANCELED_BY_DRIVER("CANCELLED_BY_DRIVER"),
    DRIVER_BROKEN("DRIVER_BROKEN"),
    /** Обычный заказ PAUSED_FROM_WITH_PASSENGER */
    PAUSED_SIMPLE("PAUSED_FROM_WITH_PASSENGER");

    /**
     * For example CANCELED_BY_DRIVER maps to "CANCELLED_BY_DRIVER" and PAUSED_CITY_RIDE to
     * "PAUSED".
     */
    private String value;

    OrderStatus(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
