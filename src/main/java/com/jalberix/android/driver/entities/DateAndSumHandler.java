/*
 * Holds a day label, full and short weekday names, and a sum kept both as text and as an int.
 */
package com.jalberix.android.driver.entities;

public class DateAndSumHandler {
    public String day;
    public String dayOfWeek;
    public String sum;
    public String dayOfWeekShort;
    public int sumInt;

    public DateAndSumHandler(String day, String dayOfWeek, int sum, String dayOfWeekShort){
        this.day = day;
        this.dayOfWeek = dayOfWeek;
        // The sum is stored twice: for example 150 becomes "150" in sum and 150 in sumInt.
        this.sum = String.valueOf(sum);
        this.dayOfWeekShort = dayOfWeekShort;
        this.sumInt = sum;
    }
}
