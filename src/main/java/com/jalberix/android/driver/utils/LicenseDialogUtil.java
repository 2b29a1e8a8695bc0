/*
 * Shows a non-cancelable agreement dialog whose body is a bundled HTML page, and records
 * acceptance in the application's shared settings so that showLicenseDialogIfNeeded skips it
 * afterwards. To find out whether the dialog is already on screen, the code looks up its fragment
 * tag in the activity's support fragment manager, which keeps a second copy from being stacked.
 * Accepting stores the flag, dismisses the dialog and then passes to the first-time dialog flow in
 * NewUserDialogUtil, so that dialog follows the agreement.
 */
package com.jalberix.android.driver.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jalberix.android.driver.R;
import com.jalberix.android.driver.base.BaseApplication;
import com.jalberix.android.driver.utils.alertdialog.AlertDialogCompat;

public class LicenseDialogUtil {

	/**
	 * Used both when showing the dialog and when isShowing looks it up, so the two must match.
	 */
	private static final String TAG_LICENSE_DIALOG = "license_dialog";
	/**
	 * An absent key reads as false, so a fresh install sees the dialog.
	 */
	private static final String LICENSE_SHOWN = "license_shown";

	public static void showLicenseDialogIfNeeded(final FragmentActivity fragmentActivity) {
		// Both checks are needed: the flag turns true only on accept, so while the dialog is open
		// but not yet accepted, only the tag lookup prevents a duplicate.
		if (!dialogWasShown(fragmentActivity) && !isShowing(fragmentActivity)) {
			showLicenseDialog(fragmentActivity);
		}
	}

	/**
	 * @param context
	 *
	 * @return returns true if dialog with license was shown
	 */
	public static boolean dialogWasShown(Context context) {
		return getSettings(context).getBoolean(LICENSE_SHOWN, false);
	}

	private static SharedPreferences getSettings(Context context) {
		return ((BaseApplication) context.getApplicationContext()).getSettings();
	}

	public static void showLicenseDialog(final FragmentActivity fragmentActivity) {
		final AlertDialogCompat.Builder builder = new AlertDialogCompat.Builder();
		final Rect rect = new Rect();
		fragmentActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		// The WebView gets three fifths of the visible window frame, rounded; for example, a 1000
		// px frame gives 600 px.
		int height = Math.round((float) (rect.height() * 3) / 5);
		WebView webView = new WebView(fragmentActivity);
		webView.loadUrl("file:///android_asset/license.html");
		webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		builder.setTitle(R.string.user_agreement).setContentView(webView)
				.setCancelable(false).setPositiveButton(R.string.accept, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// commit writes synchronously, so the flag is stored before the next dialog's
				// check runs.
				LicenseDialogUtil.getSettings(fragmentActivity).edit().putBoolean(LICENSE_SHOWN, true).commit();
				builder.getDialog().dismiss();
				NewUserDialogUtil.showFTimeDialogIfNeeded(fragmentActivity);
			}
		}).create().show(fragmentActivity.getSupportFragmentManager(), TAG_LICENSE_DIALOG);
	}

	/**
	 * @param fragmentManager
	 *
	 * @return true if dialog with license agreement is shown
	 */
	public static boolean isShowing(FragmentManager fragmentManager) {
		final Fragment fragment = fragmentManager.findFragmentByTag(TAG_LICENSE_DIALOG);
		// The cast assumes that the fragment under this tag is a DialogFragment.
		return fragment != null && ((DialogFragment) fragment).getShowsDialog();
	}

	public static boolean isShowing(FragmentActivity fragmentActivity) {
		return isShowing(fragmentActivity.getSupportFragmentManager());
	}
}
