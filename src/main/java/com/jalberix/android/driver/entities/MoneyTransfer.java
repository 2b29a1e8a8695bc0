package com.jalberix.android.driver.entities;

public class MoneyTransfer {

    /** Сумма для перевода */
    private final int money;

    /** Номер счета или карты */
    private final String cardNumber;

    /** Название банка */
    private final String bankName;

    /**
     * Parameter order differs from field order: the bank name comes before the card number.
     */
    public MoneyTransfer(int money, String bankName, String cardNumber) {
        this.money = money;
        this.cardNumber = cardNumber;
        this.bankName = bankName;
    }
}
