package com.jalberix.android.driver.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class SoftKeyboardUtils {

	public interface OnSoftKeyBoardHideListener {
		void onSoftKeyBoardVisible(boolean visible);
	}

	/**
	 * Tells the listener each time the keyboard shows or hides. The keyboard counts as shown
	 * while it hides more than a quarter of the window's root view.
	 */
	public static void observeSoftKeyBoard(Activity activity, final OnSoftKeyBoardHideListener listener) {
		final View rootView = activity.getWindow().getDecorView();
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			private boolean visible;

			@Override
			public void onGlobalLayout() {
				Rect visibleFrame = new Rect();
				rootView.getWindowVisibleDisplayFrame(visibleFrame);
				int rootHeight = rootView.getHeight();
				boolean nowVisible = rootHeight - visibleFrame.height() > rootHeight / 4;
				if (nowVisible != visible) {
					visible = nowVisible;
					listener.onSoftKeyBoardVisible(visible);
				}
			}
		});
	}

}
