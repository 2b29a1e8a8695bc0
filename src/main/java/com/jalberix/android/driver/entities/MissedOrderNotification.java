package com.jalberix.android.driver.entities;

/**
 * Price is an int, so it holds whole units only.
 */
public class MissedOrderNotification {

    /** Цена пропущенного заказа */
    public int price;

    /** Количество уведомлений об аннуляции, не просмотренных заказов */
    public int cancellations;

}
