package com.jalberix.android.driver.utils;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class GCMUtils {

	/**
	 * Without Google Play Services no push can arrive, so the activity is closed.
	 */
	public static void checkPlayServices(Activity activity) {
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) != ConnectionResult.SUCCESS) {
			Log.i("GCMUtils", "This device is not supported");
			activity.finish();
		}
	}

}
