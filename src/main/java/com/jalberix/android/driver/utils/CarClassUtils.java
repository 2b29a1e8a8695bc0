/*
 * Holds the known car class codes and maps each to a string resource for its title.
 * resolveCarClassNameString returns the localized title and falls back to the update_application
 * string for a code it does not know.
 */
package com.jalberix.android.driver.utils;

import android.content.Context;

import com.jalberix.android.driver.R;
import com.jalberix.android.driver.entities.generic.StringIntegerMap;

import java.util.HashSet;
import java.util.Set;

public class CarClassUtils implements com.jalberix.android.driver.utils.solutions.Constants {

	public static Set<String> CAR_CLASSES =  new HashSet<String>();
	public static StringIntegerMap CAR_CLASSES_TITLES = new StringIntegerMap();

	static {
		CAR_CLASSES.add("BUSINESS");
		CAR_CLASSES.add("STANDART");
		CAR_CLASSES.add("ECONOMY");
		
		CAR_CLASSES_TITLES.put("BUSINESS", R.string.business);
		CAR_CLASSES_TITLES.put("STANDART", R.string.standard);
		CAR_CLASSES_TITLES.put("ECONOMY", R.string.str_economy);
	}

	public static String resolveCarClassNameString(Context baseContext, String carClassName) {
		Integer id = CAR_CLASSES_TITLES.get(carClassName);
		// An unknown code, e.g. 'VAN', falls back to the update_application text.
		if (id == null)
			id = R.string.update_application;
		return baseContext.getString(id);
	}
}
