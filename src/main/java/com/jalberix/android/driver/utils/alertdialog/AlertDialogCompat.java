/*
 * A dialog fragment that lays out an optional title, icon, message, custom content view and up to
 * two buttons in the alert_dialog layout, configured through its nested Builder. The Builder
 * writes straight into the private fields of one fragment instance, and onCreateView reads them
 * when the view is built, so every setting must be made before showing. Buttons without their own
 * listener dismiss the dialog, and dismissing hides the soft keyboard for whichever view has
 * focus.
 */
package com.jalberix.android.driver.utils.alertdialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.jalberix.android.driver.R;
import com.jalberix.android.driver.base.BaseActivity;
import com.jalberix.android.driver.utils.TextUtils;

public class AlertDialogCompat extends SherlockDialogFragment {

	private int titleId = 0;
	private int messageId = 0;
	private int okTitleId = 0;
	private int cancelTitleId = 0;
	private int iconId = 0;

	private View.OnClickListener okOnClickListener;
	private View.OnClickListener cancelOnClickListener;

	private boolean showOk = false;
	private boolean showCancel = false;

	private boolean cancelable = true;

	private boolean adjustToWindow = false;

	private Button okButton;
	private Button cancelButton;

	private CharSequence message;

	private View rootView;

	private ViewGroup contentBar;
	private ViewGroup titleBar;
	private ViewGroup buttonBar;

	private View content;

	private TextView title;
	private ImageView icon;

	private boolean showKeyboard = false;

	public AlertDialogCompat() {
		// Required empty public constructor
	}

	public static AlertDialogCompat newInstance() {
		return new AlertDialogCompat();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The window feature is requested before any content exists, and the transparent
		// background lets the layout draw its own frame.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		if (showKeyboard) {
			getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}

		// The flag is applied here because the Builder only stores it.
		setCancelable(cancelable);

		rootView = inflater.inflate(R.layout.alert_dialog, container, false);

		okButton = (Button) rootView.findViewById(R.id.ok);
		cancelButton = (Button) rootView.findViewById(R.id.cancel);

		contentBar = (ViewGroup) rootView.findViewById(R.id.content);
		titleBar = (ViewGroup) rootView.findViewById(R.id.title_bar);
		buttonBar = (ViewGroup) rootView.findViewById(R.id.buttons_bar);

		title = (TextView) rootView.findViewById(R.id.title);
		icon = (ImageView) rootView.findViewById(R.id.icon);

		// A zero id means no title was set, so the whole title bar is removed.
		if (titleId > 0) {
			title.setText(titleId);
		} else {
			titleBar.setVisibility(View.GONE);
		}

		// A message resource id takes precedence over message text when both are set. Either one
		// inflates alert_dialog_message into the content area.
		if (messageId > 0) {

			ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.alert_dialog_message, contentBar, true);

			TextView textView = (TextView) layout.findViewById(R.id.text);
			TextUtils.setText(textView, messageId);

		} else if (!android.text.TextUtils.isEmpty(message)) {

			ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.alert_dialog_message, contentBar, true);

			TextView textView = (TextView) layout.findViewById(R.id.text);
			TextUtils.setText(textView, message);
		}

		if (content != null) {
			contentBar.addView(content);

			// Padding is cleared only when a custom view is present, so that view can fill the
			// content area.
			if (adjustToWindow) {
				contentBar.setPadding(0, 0, 0, 0);
			}
		}

		// When neither button was requested, the whole bar is removed; otherwise each button is
		// shown or hidden on its own.
		if (!showCancel && !showOk) {
			buttonBar.setVisibility(View.GONE);
		} else {

			setupButton(okButton, okTitleId, okOnClickListener, showOk);
			setupButton(cancelButton, cancelTitleId, cancelOnClickListener, showCancel);
		}

		if (iconId > 0) {
			icon.setImageResource(iconId);
			icon.setVisibility(View.VISIBLE);
		}

		return rootView;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {

		// The root view and the activity are used only while the fragment is still attached, and
		// the activity is cast to BaseActivity.
		if (isAdded() == true) {
			View view = rootView.findFocus();
			if (view != null) {
				((BaseActivity) getSherlockActivity()).hideSoftKeyboard(view);
			}
		}

		super.onDismiss(dialog);
	}

	private void setupButton(Button button, int textId, View.OnClickListener listener, boolean showButton) {

		if (showButton) {

			button.setText(textId);

			// A null listener falls back to defaultOnClickListener, which only dismisses the
			// dialog.
			if (listener != null) {
				button.setOnClickListener(listener);
			} else {
				button.setOnClickListener(defaultOnClickListener);
			}

			button.setVisibility(View.VISIBLE);

		} else {

			button.setVisibility(View.GONE);
		}
	}

	public View.OnClickListener defaultOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AlertDialogCompat.this.dismiss();
		}
	};

	/**
	 * Each Builder owns one dialog created up front. Every setter changes that dialog and returns
	 * the Builder for chaining, and both create and getDialog return the same instance, so calling
	 * create twice yields the same dialog.
	 */
	public static class Builder {

		private AlertDialogCompat alertDialogCompat = newInstance();

		public Builder setTitle(int titleId) {

			alertDialogCompat.titleId = titleId;

			return this;
		}

		public Builder setMessage(int messageId) {

			alertDialogCompat.messageId = messageId;

			return this;
		}

		public Builder setMessage(CharSequence message) {

			alertDialogCompat.message = message;

			return this;
		}

		public Builder setIcon(int iconId) {

			alertDialogCompat.iconId = iconId;

			return this;
		}

		/**
		 * Setting a button also marks it to be shown, and its title id is later used as a string
		 * resource.
		 */
		public Builder setPositiveButton(int okTitleId, View.OnClickListener listener) {

			alertDialogCompat.okTitleId = okTitleId;
			alertDialogCompat.okOnClickListener = listener;
			alertDialogCompat.showOk = true;

			return this;
		}

		public Builder setNegativeButton(int cancelTitleId, View.OnClickListener listener) {

			alertDialogCompat.cancelTitleId = cancelTitleId;
			alertDialogCompat.cancelOnClickListener = listener;
			alertDialogCompat.showCancel = true;

			return this;
		}

		public Builder setContentView(View content) {

			alertDialogCompat.content = content;

			return this;
		}

		public Builder setCancelable(boolean cancelable) {

			alertDialogCompat.cancelable = cancelable;

			return this;
		}

		public Builder adjustToWindow() {

			alertDialogCompat.adjustToWindow = true;

			return this;
		}

		public Builder showKeyboard() {

			alertDialogCompat.showKeyboard = true;

			return this;
		}

		public AlertDialogCompat getDialog() {

			return alertDialogCompat;
		}

		public AlertDialogCompat create() {

			return alertDialogCompat;
		}
	}
}
