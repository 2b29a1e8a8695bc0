package com.jalberix.android.driver.utils;

import com.jalberix.android.driver.base.BaseApplication;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	private static final long DAY_MILLIS = 86400000L;

	/**
	 * Server time minus device time, as measured by the last synchronizeWithServer.
	 */
	private static long serverTimeOffset;

	public static void synchronizeWithServer(long serverTime, long clientTime) {
		serverTimeOffset = serverTime - clientTime;
	}

	public static long getCurrentServerTimeMillis() {
		return System.currentTimeMillis() + serverTimeOffset;
	}

	/**
	 * Positive when first is later than second: (now, deadline) gives the seconds since the deadline.
	 */
	public static int secondsBetweenDates(long first, long second) {
		return (int) ((first - second) / 1000L);
	}

	/**
	 * Rounded, so a day made 23 or 25 hours long by a clock change still counts as one.
	 */
	public static int daysBetweenDates(long from, long to) {
		return (int) Math.round((to - from) / (double) DAY_MILLIS);
	}

	public static Date clearMillisOfDay(Date date) {
		Calendar calendar = toCalendar(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	public static Date shiftDay(Date date, int days) {
		Calendar calendar = toCalendar(date);
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return calendar.getTime();
	}

	public static Date shiftMonth(Date date, int months) {
		Calendar calendar = toCalendar(date);
		calendar.add(Calendar.MONTH, months);
		return calendar.getTime();
	}

	public static Date previousMonth(Date date) {
		return shiftMonth(date, -1);
	}

	public static Date getFirstDayOfCurrentMonth() {
		Calendar calendar = toCalendar(clearMillisOfDay(now()));
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		return calendar.getTime();
	}

	public static Date getBeginningOfNextDay() {
		return shiftDay(clearMillisOfDay(now()), 1);
	}

	/**
	 * The day of the current month, 1 on the first.
	 */
	public static int getCurrentDay() {
		return toCalendar(now()).get(Calendar.DAY_OF_MONTH);
	}

	public static String formatDay(Date date) {
		return format("d", date);
	}

	public static String formatDayOfWeek(Date date) {
		return format("EEEE", date);
	}

	public static String formatDayOfWeekShort(Date date) {
		return format("EE", date);
	}

	/**
	 * The month as it follows a day number, e.g. "января" in "5 января".
	 */
	public static String formatMonth(Date date) {
		return DateFormatSymbols.getInstance(BaseApplication.LOCALE).getMonths()[toCalendar(date).get(Calendar.MONTH)];
	}

	/**
	 * The stand-alone month name and the year, capitalized: "Январь 2015".
	 */
	public static String formatFullMonthAndYearName(Date date) {
		String name = format("LLLL yyyy", date);
		return name.substring(0, 1).toUpperCase(BaseApplication.LOCALE) + name.substring(1);
	}

	public static String format_HH_MM(long time) {
		return format("HH:mm", new Date(time));
	}

	/**
	 * 125 seconds give "02:05".
	 */
	public static String formatSecondsToSecondsAndMinutes(int seconds) {
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	private static Date now() {
		return new Date(getCurrentServerTimeMillis());
	}

	private static Calendar toCalendar(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern, BaseApplication.LOCALE).format(date);
	}
}
