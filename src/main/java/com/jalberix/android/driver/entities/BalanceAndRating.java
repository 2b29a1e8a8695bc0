package com.jalberix.android.driver.entities;

public class BalanceAndRating {

    private float balance;

    private float rating;

    public float getBalance() {
        return balance;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }

    public float getRating() {
        return rating;
    }
}
