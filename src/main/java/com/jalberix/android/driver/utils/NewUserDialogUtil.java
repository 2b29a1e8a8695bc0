/*
 * Shows a one-time dialog that offers to phone a fixed number, and records in the application's
 * shared settings that it was shown. The flag is written as soon as the dialog is shown, not when
 * a button is pressed, so closing it with cancel still stops it from coming back.
 * LicenseDialogUtil calls showFTimeDialogIfNeeded after the agreement is accepted, and isShowing
 * finds a dialog already on screen by its fragment tag.
 */
package com.jalberix.android.driver.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.jalberix.android.driver.R;
import com.jalberix.android.driver.base.BaseApplication;
import com.jalberix.android.driver.utils.alertdialog.AlertDialogCompat;

public class NewUserDialogUtil {

	private static final String TAG_F_TIME_DIALOG = "ftime_dialog";
	private static final String F_TIME_DIALOG_SHOWN = "ftime_dialog_shown";

	public static void showFTimeDialogIfNeeded(final FragmentActivity fragmentActivity) {
		// Skipped when the dialog was shown once before or is on screen now.
		if (!fTimedialogWasShown(fragmentActivity) && !isShowing(fragmentActivity)) {
			showFTimeDialog(fragmentActivity);
		}
	}

	/**
	 * @param context
	 *
	 * @return returns true if first-time dialog was shown
	 */
	public static boolean fTimedialogWasShown(Context context) {
		return getSettings(context).getBoolean(F_TIME_DIALOG_SHOWN, false);
	}

	private static SharedPreferences getSettings(Context context) {
		return ((BaseApplication) context.getApplicationContext()).getSettings();
	}

	public static void showFTimeDialog(final FragmentActivity fragmentActivity) {
		final AlertDialogCompat.Builder builder = new AlertDialogCompat.Builder();

		builder.setMessage(R.string.new_driver_msg)
				.setPositiveButton(R.string.dial, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// ACTION_CALL places the call directly instead of opening the dialer,
						// which on Android needs the CALL_PHONE permission.
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						String phoneNumber = "0800000000";
						callIntent.setData(Uri.parse("tel:" + phoneNumber));
						fragmentActivity.startActivity(callIntent);
						builder.getDialog().dismiss();
					}
				}).setNegativeButton(R.string.button_cancel, null);
		builder.create().show(fragmentActivity.getSupportFragmentManager(), TAG_F_TIME_DIALOG);

		// Marked as shown right after show(), whichever button the user later picks.
		getSettings(fragmentActivity).edit().putBoolean(F_TIME_DIALOG_SHOWN, true).commit();
	}

	/**
	 * @param fragmentManager
	 *
	 * @return true if dialog is shown
	 */
	public static boolean isShowing(FragmentManager fragmentManager) {
		// Must be the same tag that showFTimeDialog passes to show().
		final Fragment fragment = fragmentManager.findFragmentByTag(TAG_F_TIME_DIALOG);
		return fragment != null && ((DialogFragment) fragment).getShowsDialog();
	}

	public static boolean isShowing(FragmentActivity fragmentActivity) {
		return isShowing(fragmentActivity.getSupportFragmentManager());
	}
}
