/*
 * Makes a view repeat its click while pressed: after 500 ms of holding, performClick runs and then
 * repeats every 100 ms. Lifting the finger, cancelling or moving beyond the touch slop removes the
 * pending repeat.
 */
package com.jalberix.android.driver.utils;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class HoldUtil {

	public static void setupHold(final View view) {
		final ViewConfiguration vc = ViewConfiguration.get(view.getContext());
		final int touchSlop = vc.getScaledTouchSlop();
		// Bound to the calling thread's looper, so setupHold must run on a thread that has one,
		// such as the main thread.
		final Handler handler = new Handler();

		// repeats the click while the view is held
		final Runnable chainRunnable = new Runnable() {
			@Override
			public void run() {
				view.performClick();
				schedule(handler, this, 100);
			}
		};

		view.setOnTouchListener(new View.OnTouchListener() {
			public float downX, downY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						downX = event.getX();
						downY = event.getY();
						schedule(handler, chainRunnable, 500);
						break;

					case MotionEvent.ACTION_MOVE:
						// Small moves keep the hold going; larger ones fall through to default and
						// stop the repeats.
						if(Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop)
							break;

					default:
						handler.removeCallbacks(chainRunnable);
						break;
					}

				// Returning false leaves the event unconsumed, so the view's own touch handling
				// still runs.
				return false;
			}
		});
	}

	private static void schedule(Handler handler, Runnable runnable, int delay) {
		handler.postDelayed(runnable, delay);
	}

}
