/*
 * Tracks how many order cancellations the driver has left, caching the count through CacheUtils
 * and fetching it with GetCancellationsAsyncTask. One shared instance moves between LOADING,
 * LOADED and ERROR. In LOADED, get answers from the cache; in LOADING, it waits on the running
 * load; in ERROR, it starts a load when online. A count of zero broadcasts ACTION_NO_CANCELLATIONS
 * and sets the driver OFFLINE through StatusHelper. It also shows the no-cancellations dialog, at
 * most one per fragment manager at a time.
 */
package com.jalberix.android.driver.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.jalberix.android.driver.R;
import com.jalberix.android.driver.asynctasks.GetCancellationsAsyncTask;
import com.jalberix.android.driver.asynctasks.callbacks.ResultHandler;
import com.jalberix.android.driver.base.BaseApplication;
import com.jalberix.android.driver.enums.Status;
import com.jalberix.android.driver.utils.alertdialog.AlertDialogCompat;

public class CancellationsHelper {

	/**
	 * onResult receives the count; onNetworkError is called when loading fails or when no
	 * connection is available.
	 */
	public static interface Callback extends ResultHandler<Integer> {
		
		public void onNetworkError();
		
	}
	
	private static enum State {
		LOADED, LOADING, ERROR
	};

	public static final String ACTION_NO_CANCELLATIONS = "NO_CANCELLATIONS";
	
	private static CancellationsHelper instance;
	
	private final BaseApplication baseApplication;
	private Callback callback;
	// Nothing loaded yet counts as a failed load: get() then loads.
	private State state = State.ERROR;
	
	private CancellationsHelper(BaseApplication baseApplication) {
		this.baseApplication = baseApplication;
	}
	
	/**
	 * The first call creates the instance; any application passed in later calls is ignored.
	 */
	public static CancellationsHelper getInstance(BaseApplication baseApplication) {
		if (instance == null)
			instance = new CancellationsHelper(baseApplication);
		return instance;
	}

	public void load() {
		// Set before the task starts, so a get arriving meanwhile only registers its callback
		// instead of starting a second load.
		state = State.LOADING;
		new GetCancellationsAsyncTask(baseApplication.getApi(), 
					new ResultHandler<Integer>() {
						@Override
						public void onResult(Integer result) {
							// Each callback is answered once; a later load() without one calls none.
							final Callback callback = CancellationsHelper.this.callback;
							setCallback(null);
							// A negative result marks a failed load; zero and above is a valid
							// count.
							if (result.intValue() >= 0) {
								state = State.LOADED;
								setCancellations(result);
								if (callback != null)
									callback.onResult(result);
							} else {
								state = State.ERROR;
								if (callback != null)
									callback.onNetworkError();
							}
					}
				}).execute();
	}
	
	public void setCancellations(int cancellations) {
		baseApplication.getCacheUtils().storeCancellations(cancellations);
		// Zero cancellations takes the driver offline and notifies the registered receivers.
		if (cancellations == 0) {
			// A regular application-wide broadcast, received through
			// registerNoCancellationsReceiver.
			baseApplication.sendBroadcast(new Intent(ACTION_NO_CANCELLATIONS));
			StatusHelper.getInstance(baseApplication).setStatus(Status.OFFLINE);
		}
	}
	
	public static void registerNoCancellationsReceiver(Context context, BroadcastReceiver receiver) {
		context.registerReceiver(receiver, new IntentFilter(ACTION_NO_CANCELLATIONS));
	}
	
	public int getCancellations() {
		// Reads the cached value, which is -1 when none has been stored.
		return baseApplication.getCacheUtils().loadCancellations();
	}
	
	public void load(Callback callback) {
		setCallback(callback);
		load();
	}
	
	public void get(Callback callback) {
		// Only one callback waits at a time: in LOADING, a new callback replaces one already
		// waiting, and that earlier callback is never called.
		switch (state) {
		case LOADING:
			setCallback(callback);
			break;
		case LOADED:
			// Answered synchronously from the cache, on the caller's thread.
			callback.onResult(getCancellations());
			break;
		case ERROR:
			if (NetworkUtils.hasInternet(baseApplication)) {
				setCallback(callback);
				load();
			} else {
				// Answered at once without a request; the state stays ERROR, so the next get tries
				// again.
				callback.onNetworkError();
			}
			break;
			
		}
	}
	
	private void setCallback(Callback callback) {
		this.callback = callback;
	}
	
	public static void showNoCancellationDialog(FragmentManager manager) {
		AlertDialogCompat.Builder builder;
		
		builder = new AlertDialogCompat.Builder()
					.setMessage(R.string.no_cancellations);
		String tag = "no_cancellations";
		// Looks up an earlier dialog by its tag so that repeated calls do not stack dialogs.
		DialogFragment fragment = (DialogFragment) manager.findFragmentByTag(tag);
		
		// A new dialog is shown only when none exists or the found fragment is not showing as a
		// dialog.
		if (fragment == null || !fragment.getShowsDialog()) {
			builder.setPositiveButton(R.string.button_ok, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					builder.getDialog().dismiss();
				}
			})
			.create()
			.show(manager, tag);
		}
	}
	
	public static void showNoCancellationDialog(FragmentActivity activity) {
		showNoCancellationDialog(activity.getSupportFragmentManager());
	}
}
