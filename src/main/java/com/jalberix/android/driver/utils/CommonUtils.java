/*
 * Two UI helpers: a long toast centred on screen with a custom text layout, and the withdrawal
 * error text that includes Config.MIN_TRANSFER.
 */
package com.jalberix.android.driver.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalberix.android.driver.R;
import com.jalberix.android.driver.base.Config;

public class CommonUtils {

	public static void showCustomToast(Context context, int resId) {
		// The toast is built on the application context; the layout's root view must be a TextView
		// because it is cast directly.
		Toast toast = new Toast(context.getApplicationContext());
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		TextView textView = (TextView) View.inflate(context,
				R.layout.layout_custom_toast, null);
		textView.setText(resId);
		toast.setView(textView);
		toast.show();
	}
	
	public static CharSequence createWithdrawErrorMessage(Context context) {
		// The threshold is filled into the string's format argument.
		return String.format(
				context.getString(R.string.withdraw_not_enough_money), 
				Integer.valueOf(Config.MIN_TRANSFER));
	}

}
