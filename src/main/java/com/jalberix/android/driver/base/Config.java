/*
 * Holds only public static constants, which other classes read directly without creating
 * instances.
 */
package com.jalberix.android.driver.base;

@SuppressWarnings("UnusedDeclaration")
public class Config {
    public static final String HOTLINE_NUMBER = "0800123456";

    public static final int MIN_REMAINING_BALANCE = 0;

    public static final int MIN_TRANSFER = 40;
}
