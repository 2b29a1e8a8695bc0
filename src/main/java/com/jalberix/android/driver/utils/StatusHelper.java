/*
 * Keeps the driver's work status in the application cache and the time of the last successful GPS
 * send in the app settings, and passes status and connectivity changes on to registered
 * StatusListener objects. One shared instance is created lazily and registers itself as the first
 * listener, so each status change also runs its own reactions. Entering WAITING_LOCATION
 * subscribes a receiver that moves the status to PAUSE once a location is sent, and OFFLINE clears
 * the stored GPS time. Signal loss arms an alarm broadcast ten seconds ahead, and signalRecovered
 * cancels it before reporting the connection as back.
 */
package com.jalberix.android.driver.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.jalberix.android.driver.base.BaseApplication;
import com.jalberix.android.driver.enums.Status;
import com.jalberix.android.driver.interfaces.StatusListener;
import com.jalberix.android.driver.services.GPSSenderService;

import java.util.ArrayList;
import java.util.List;

public class StatusHelper implements StatusListener {

	private static StatusHelper instance = null;

	private Handler handler;

	private BaseApplication baseApplication;
	private static final String APP_PREFERENCES_STATUS = "driver_status";

	private static final String APP_PREFERENCES_LAST_GPS_SEND_SUCCESS = "last_gps_success";

	// time before we decide we completely lost signal
	private static final long SIGNAL_REPAIR_TIMEOUT = 10000L;

	private List<StatusListener> statusListeners = new ArrayList<>();

	private StatusHelper(BaseApplication baseApplication) {
		this.baseApplication = baseApplication;
	}

	/**
	 * Creates the instance on the first call only, and later calls ignore the argument. The
	 * Handler is bound to the Looper of the thread making that first call, so that thread needs a
	 * Looper; setStatus later posts notifications through this Handler.
	 */
	public static synchronized StatusHelper getInstance(BaseApplication baseApplication) {

		if (instance == null) {
			instance = new StatusHelper(baseApplication);
			instance.registerStatusListener(instance);
			instance.handler = new Handler();
		}

		return instance;
	}

	public static StatusHelper getInstance(Context context) {
		// The context is reduced to its application context, which must be the BaseApplication for
		// the cast to succeed.
		return getInstance((BaseApplication) context.getApplicationContext());
	}

	@SuppressWarnings("UnusedDeclaration")
	public boolean isOnline() {
		return getStatus() == Status.ONLINE;
	}

	/**
	 * Fires when GPSSenderService reports a sent location, but acts only while the status is still
	 * WAITING_LOCATION. It switches to PAUSE and unsubscribes itself, so a later WAITING_LOCATION
	 * can register it again.
	 */
	private BroadcastReceiver locationSentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Status status = getStatus();
			if (status == Status.WAITING_LOCATION) {
				setStatus(Status.PAUSE);
				GPSSenderService.unregister(baseApplication, this);
			}
		}
	};


	public boolean locationUpToDate() {

		long lastUpdateTime = getLastGPSSuccessTime();
		long currentTime = System.currentTimeMillis();

		// Up to date means a non-zero stored time less than 300000 ms (five minutes) old. With a
		// stored 1000000 it is true at 1200000 and false at 1300000. A zero time, as written on
		// OFFLINE, is never up to date.
		return lastUpdateTime > 0 && currentTime < lastUpdateTime + 300000;
	}

	public long getLastGPSSuccessTime() {

		return baseApplication.getSettings().getLong(APP_PREFERENCES_LAST_GPS_SEND_SUCCESS, 0);
	}

	public synchronized boolean setLastGPSSuccessTime(long time) {

		SharedPreferences.Editor editor = baseApplication.getSettings().edit();
		editor.putLong(APP_PREFERENCES_LAST_GPS_SEND_SUCCESS, time);
		return editor.commit();
	}

	public synchronized Status getStatus() {

		Integer statusId = baseApplication.getCacheUtils().load(APP_PREFERENCES_STATUS, Integer.class);

		// The status is stored as its enum ordinal, so reordering the Status constants changes
		// what stored values mean. When nothing is stored yet, the status reads as OFFLINE.
		Status status = Status.values()[statusId == null ? Status.OFFLINE.ordinal() : statusId];

		Log.i("BaseApp_Status", "getStatus, status=" + status);
		logMethod();

		return status;
	}

	public synchronized void setStatus(final Status status) {

		baseApplication.getCacheUtils().store(APP_PREFERENCES_STATUS, status.ordinal());
		// The cache is written first so that listeners calling getStatus see the new value.
		// Listeners run directly on the main thread; from other threads they are posted through
		// the handler and may run after this method returns.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			notifyListeners(status);
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					notifyListeners(status);
				}
			});
		}

		Log.i("BaseApp_Status", "setStatus, status=" + status);
		logMethod();
	}

	@SuppressWarnings("UnusedDeclaration")
	private void logMethod() {
	}

	@Override
	public void onStatusChanged(Status status) {

		if (status == Status.WAITING_LOCATION) {
			GPSSenderService.register(baseApplication, locationSentReceiver);
		} else if (status == Status.OFFLINE) {
			// Resetting the time to 0 makes locationUpToDate false until the next successful send.
			setLastGPSSuccessTime(0);
		}
	}

	@Override
	public void networkConnectionChanged(boolean connected) {

	}

	private void notifyListeners(Status status) {

		// Listeners are called in registration order, so the helper, registered first in
		// getInstance, reacts before the others.
		for (StatusListener listener : statusListeners) {
			listener.onStatusChanged(status);
		}
	}

	public void registerStatusListener(StatusListener statusListener) {

		statusListeners.add(statusListener);
	}

	public void unregisterStatusListener(StatusListener statusListener) {

		statusListeners.remove(statusListener);
	}

	/**
	 * Notifies listeners if there is no network connection while not offline
	 */
	public void checkConnection() {

		Status status = getStatus();
		// Only the loss is reported here; restoration is reported by signalRecovered.
		if (status != Status.OFFLINE && !NetworkUtils.hasInternet(baseApplication)) {
			notifyListeners(false);
		}
	}

	/**
	 * Called when signal is lost
	 */
	public void signalLost() {

		// RTC_WAKEUP fires the CHECK_SIGNAL broadcast at the wall-clock time now plus
		// SIGNAL_REPAIR_TIMEOUT, even while the device sleeps. Because the same PendingIntent is
		// used, calling this again replaces the pending alarm.
		getAlarmManager(baseApplication).set(
				AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + SIGNAL_REPAIR_TIMEOUT,
				getCheckSignalBroadcast(baseApplication)
		);
	}

	/**
	 * Called when signal is recovered
	 */
	public void signalRecovered() {

		// Cancelling matches the alarm set in signalLost because getCheckSignalBroadcast builds an
		// equal intent with request code 0.
		getAlarmManager(baseApplication).cancel(getCheckSignalBroadcast(baseApplication));

		notifyListeners(true);
	}

	private void notifyListeners(boolean connected) {

		for (StatusListener statusListener : statusListeners) {
			statusListener.networkConnectionChanged(connected);
		}
	}

	private static PendingIntent getCheckSignalBroadcast(Context context) {

		return PendingIntent.getBroadcast(context, 0, new Intent("com.jalberix.android.driver.CHECK_SIGNAL"), 0);
	}

	private static AlarmManager getAlarmManager(Context context) {

		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}
}
