/*
 * Null-tolerant helpers for filling TextViews, plus formatting of phone numbers, plural strings
 * and Bundle contents for display or logging.
 */
package com.jalberix.android.driver.utils;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.TextView;

import com.jalberix.android.driver.base.BaseApplication;

public class TextUtils {

	public static final String LINE_SEPARATOR = System.getProperty("line.separator");

	public static void setText(TextView textView, CharSequence value) {

		// A null value is shown as an empty string instead of being passed to setText.
		if (textView != null) textView.setText(value == null ? "" : value);
	}

	public static void setText(TextView textView, int valueId) {

		if (textView != null) textView.setText(valueId);
	}

	public static void setTextSize(TextView textView, float textSize) {

		// The size is taken as raw pixels, not as scaled sp.
		if (textView != null) textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}

	public static String formatPhone(String sourcePhone) {

		if (sourcePhone == null) return null;

		// Non-digits are stripped and a leading "38" is removed before the rest goes through the
		// '#' mask. For example, "+38 (050) 123" becomes "050123" before masking.
		sourcePhone = sourcePhone.replaceAll("\\D", "");

		if (sourcePhone.startsWith("38")) {
			sourcePhone = sourcePhone.substring(2);
		}

		MaskedEditTextHelper helper = new MaskedEditTextHelper('#', "# (##) ### ## ##");

		return helper.appendMask(sourcePhone);
	}

	// Function for displaying ONLY actual amount in appropriate form for languages from different language groups in String.
	public static void setQuantityString(TextView textView, int idRes, int value) {

		textView.setText(getQuantityString(textView.getContext(), idRes, value));
	}

	// Function for generating ONLY actual amount in appropriate form for languages from different language groups in String.
	public static String getQuantityString(Context context, int idRes, int value) {

		// The value both selects the plural form and serves as the format argument, so the
		// resource's number placeholder shows the count. Below HONEYCOMB the lookup goes through
		// BaseApplication.pluralResources instead.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
				? context.getResources().getQuantityString(idRes, value, value)
				: BaseApplication.pluralResources.getQuantityString(idRes, value, value);
	}

	public static String bundleToString(Bundle bundle) {

		StringBuilder builder = new StringBuilder("[");

		for (String key : bundle.keySet()) {
			builder.append(key).append('=').append(bundle.get(key)).append("; ");
		}

		// The trailing space of the last "; " becomes the closing bracket, so keys a=1 and b=2
		// give "[a=1; b=2;]".
		builder.replace(builder.length() - 1, builder.length(), "]");

		return builder.toString();
	}
}
