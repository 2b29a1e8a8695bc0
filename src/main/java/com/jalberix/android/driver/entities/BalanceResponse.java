/*
 * Server response holding a driver balance, zero by default, plus inherited error fields.
 */
package com.jalberix.android.driver.entities;

public class BalanceResponse extends CommonResponse {

    /** Баланс водителя */
    public final float balance;

    public BalanceResponse() {
        balance = 0.0F;
    }

}
