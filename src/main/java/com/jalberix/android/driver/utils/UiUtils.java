package com.jalberix.android.driver.utils;

import android.content.Context;
import android.util.TypedValue;

public class UiUtils {

	public static float convertDpToPixel(float dp, Context context) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

}
