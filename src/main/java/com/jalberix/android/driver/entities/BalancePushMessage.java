package com.jalberix.android.driver.entities;

/**
 * Pushed balance update; both amounts are floats, so they are not exact money values.
 */
public class BalancePushMessage {

    /** Основной счет баланса */
    public float balance;

    /** Разница между текущим и предыдущим значением баланса */
    public float pay;

}
