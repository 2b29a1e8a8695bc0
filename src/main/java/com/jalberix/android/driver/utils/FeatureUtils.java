/*
 * Translates car feature codes into display strings and icons. resolveLabelId maps each known code
 * to a string resource, and resolveIconId gives icons only for the three language codes. Unknown
 * codes fall back to the update_application text and the error icon. getFeatures joins the labels
 * of a code array into one string, one label per line.
 */
package com.jalberix.android.driver.utils;

import android.content.Context;

import com.jalberix.android.driver.R;

public class FeatureUtils {

	public static int resolveLabelId(String featureName) {
		int textId;
		if ("babyseat".equals(featureName)) {
			textId = R.string.babyseat;
		} else if ("minibar".equals(featureName)) {
			textId = R.string.minibar;
		} else if ("wifi".equals(featureName)) {
			textId = R.string.wifi;
		} else if ("minivan".equals(featureName)) {
			textId = R.string.minivan;
		} else if ("terminal".equals(featureName)) {
			textId = R.string.terminal;
		} else if ("lang_en".equals(featureName)) {
			textId = R.string.en;
		} else if ("lang_fr".equals(featureName)) {
			textId = R.string.fr;
		} else if ("lang_de".equals(featureName)) {
			textId = R.string.de;
		} else if ("lang"
				.equals(featureName)) {
			// Plain 'lang', without a language suffix, maps to the generic foreign-language label.
			textId = R.string.foreign_language;
		} else if ("charger".equals(featureName)) {
			textId = R.string.charger;
		} else if ("leather".equals(featureName)) {
			textId = R.string.leather;
		} else if ("luggage".equals(featureName)) {
			textId = R.string.luggage;
		} else if ("water".equals(featureName)) {
			textId = R.string.water;
		} else {
			textId = R.string.update_application;
		}
		return textId;
	}

	public static int resolveIconId(String featureName) {
		int iconId;
		if ("lang_en".equals(featureName)) {
			iconId = R.drawable.english;
		} else if ("lang_fr".equals(featureName)) {
			iconId = R.drawable.french;
		} else if ("lang_de".equals(featureName)) {
			iconId = R.drawable.german;
		} else {
			iconId = R.drawable.icon_error;
		}
		return iconId;
	}

	public static String getFeatures(Context context, String[] features) {
		StringBuffer sb = new StringBuffer();
		int count = features.length;

		for (int i = 0; i < count; i++) {
			sb.append(context.getString(FeatureUtils.resolveLabelId(features[i])))
					.append(TextUtils.LINE_SEPARATOR);
		}

		// Drops the separator after the last label, assuming LINE_SEPARATOR is one character long;
		// the count check means an empty array never calls deleteCharAt(-1) and yields an empty
		// string.
		if (count > 0)
			sb.deleteCharAt(sb.length() - 1);

		return sb.toString();
	}

}
