/*
 * Plain holder of a day, weekday and month as strings, each set through the constructor.
 */
package com.jalberix.android.driver.entities;

public class DateHandler {
    public String day;
    public String dayOfWeek;
    public String month;

    public DateHandler(String day, String dayOfWeek, String month){
        this.day = day;
        this.dayOfWeek = dayOfWeek;
        this.month = month;
    }
}
