/*
 * Checks DateUtils' calendar arithmetic across a daylight-saving change, its offset from the
 * server clock and its Russian formatting. Dates are built in the default time zone by date(). One
 * test swaps that zone for Europe/Kiev and restores it in finally. The offset test likewise resets
 * the shared offset with synchronizeWithServer(0, 0), because that state outlives the test.
 */
package com.jalberix.android.driver.utils;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DateUtilsTest {

    /**
     * month is 1-based here and is turned into Calendar's 0-based field; clear() zeroes the
     * seconds and milliseconds, so the dates compare exactly.
     */
    private static Date date(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute);
        return calendar.getTime();
    }

    private static int days(Date from, Date to) {
        return DateUtils.daysBetweenDates(from.getTime(), to.getTime());
    }

    @Test
    public void daysAndMonthsFollowTheCalendarAcrossAClockChange() {
        TimeZone zone = TimeZone.getDefault();
        // Kyiv's 29 March 2015 had 23 hours.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Kiev"));
        try {
            // The span from 28 to 30 March holds the 23-hour day, so a fixed 48 hours would land
            // on 11:00; keeping 10:00 requires shifting by calendar day.
            assertEquals(date(2015, 3, 30, 10, 0), DateUtils.shiftDay(date(2015, 3, 28, 10, 0), 2));
            // Going back 7 times 24 hours from 30 March 00:00 gives 22 March 23:00; the expected
            // 23 March 00:00 again requires whole calendar days.
            assertEquals(date(2015, 3, 23, 0, 0), DateUtils.shiftDay(date(2015, 3, 30, 0, 0), -7));
            assertEquals(date(2015, 3, 29, 0, 0), DateUtils.clearMillisOfDay(date(2015, 3, 29, 23, 59)));
            // March 2015 spans only 743 hours, which is 30.96 days; 31 is expected, so the count
            // must not truncate that.
            assertEquals(31, days(date(2015, 3, 1, 0, 0), date(2015, 4, 1, 0, 0)));
            assertEquals(28, days(date(2015, 2, 1, 0, 0), date(2015, 3, 1, 0, 0)));
            // 2016 is a leap year, so the same February span counts 29.
            assertEquals(29, days(date(2016, 2, 1, 0, 0), date(2016, 3, 1, 0, 0)));
            assertEquals(date(2014, 12, 1, 0, 0), DateUtils.previousMonth(date(2015, 1, 1, 0, 0)));
            // Five months back from January crosses into the year before: 2014-08-01.
            assertEquals(date(2014, 8, 1, 0, 0), DateUtils.shiftMonth(date(2015, 1, 1, 0, 0), -5));
            assertEquals(date(2015, 4, 1, 0, 0), DateUtils.shiftMonth(date(2015, 3, 1, 0, 0), 1));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void todayIsTheServersTodayByTheMeasuredOffset() {
        // By the server it is a minute before April.
        Date server = date(2015, 3, 31, 23, 59);
        // Server time is paired with the local time at which it was read; the offset between the
        // two should carry on into every later "current" value.
        DateUtils.synchronizeWithServer(server.getTime(), System.currentTimeMillis());
        try {
            long ahead = DateUtils.getCurrentServerTimeMillis() - server.getTime();
            // The test's own run time must show as a small positive lead, and 30 s leaves room for
            // a slow machine.
            assertTrue(ahead >= 0 && ahead < 30000);
            assertEquals(date(2015, 3, 1, 0, 0), DateUtils.getFirstDayOfCurrentMonth());
            assertEquals(date(2015, 4, 1, 0, 0), DateUtils.getBeginningOfNextDay());
            assertEquals(31, DateUtils.getCurrentDay());
            // A deadline 101 s before now passed more than 100 s ago.
            assertEquals(101, DateUtils.secondsBetweenDates(server.getTime() + 101000, server.getTime()));
        } finally {
            // The offset is static state, so it is reset here for the tests that follow.
            DateUtils.synchronizeWithServer(0, 0);
        }
    }

    @Test
    public void namesAndTimesAreRussian() {
        Date monday = date(2015, 1, 5, 9, 5);
        // Alone, the month takes the capitalized nominative form; after a day number it takes the
        // lower-case genitive.
        assertEquals("Январь 2015", DateUtils.formatFullMonthAndYearName(monday));
        assertEquals("5 января понедельник пн", DateUtils.formatDay(monday) + " " + DateUtils.formatMonth(monday)
                + " " + DateUtils.formatDayOfWeek(monday) + " " + DateUtils.formatDayOfWeekShort(monday));
        assertEquals("09:05", DateUtils.format_HH_MM(monday.getTime()));
        // 125 s is 2 min 5 s, shown as minutes then seconds, each padded to two digits.
        assertEquals("02:05", DateUtils.formatSecondsToSecondsAndMinutes(125));
    }
}
