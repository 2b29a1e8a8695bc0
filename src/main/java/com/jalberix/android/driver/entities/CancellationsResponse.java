package com.jalberix.android.driver.entities;

/**
 * An int field, so it reads 0 whenever no value was set.
 */
public class CancellationsResponse {

    /** Количество уведомлений об аннуляции, не просмотренных заказов */
    public int cancellation;

}
