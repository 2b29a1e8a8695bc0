/*
 * Checks that a whole phone string is exactly twelve digits.
 */
package com.jalberix.android.driver.utils;

public class ValidationUtils {

	public static final String PATTERN_PHONE = "\\d{12}";

	public static boolean validPhone(String phone) {

		return phone.matches(PATTERN_PHONE);
	}
}
