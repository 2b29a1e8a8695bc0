/*
 * isRelease compares two equal literals, so it returns true on every call.
 */
package com.jalberix.android.driver.utils;

public class BuildUtils {

	public static boolean isRelease() {
		return "release".equals("release");
	}

}
