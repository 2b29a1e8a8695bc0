/*
 * Shared app constants: the notification broadcast action and GPS timing values, with the update
 * period and data freshness given in milliseconds.
 */
package com.jalberix.android.driver.utils;

public final class Constants {
	
	public final static String ACTION_NOTIFICATION = "com.jalberix.android.driver.NOTIFICATION";
	
	public final static int TIME_GPS_UPDATE_PERIOD = 10 * 1000; //10 seconds
	public final static int TIME_GPS_SEARCH_TIMEOUT = 0;
	public final static int TIME_GPS_DATA_ACTUAL_MILLIS = 3 * 60 * 1000; //3 minutes

	private Constants() {}

}
