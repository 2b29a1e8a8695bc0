/*
 * Wraps one shared Play services location client, which starts connecting when the singleton is
 * created, and holds back location work until the connection is up. Requests go through perform,
 * which runs them at once when connected or stores them so that onConnected can run the stored
 * one. Only the last action given while not connected is kept, since each call overwrites the
 * field.
 */
package com.jalberix.android.driver.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationRequest;

public class LocationClientUtil implements GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {

	/**
	 * Created on the first getInstance call; later calls ignore the context they pass.
	 */
	private static LocationClientUtil instance;

	private final LocationClient locationClient;
	private Runnable action;

	public static LocationClientUtil getInstance(Context context) {
		if (instance == null) {
			instance = new LocationClientUtil(context);
		}
		return instance;
	}

	private LocationClientUtil(Context context) {
		locationClient = new LocationClient(context, this, this);
		locationClient.connect();
	}

	public void listenLocations(final long interval, final PendingIntent pendingIntent) {
		perform(new Runnable() {
			@Override
			public void run() {
				LocationRequest request = LocationRequest.create();
				request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
				request.setInterval(interval);
				// Updates are delivered to the PendingIntent rather than to a listener, at the
				// given interval in milliseconds.
				locationClient.requestLocationUpdates(request, pendingIntent);
			}
		});
	}

	public void stopListeningLocations(final PendingIntent pendingIntent) {
		perform(new Runnable() {
			@Override
			public void run() {
				locationClient.removeLocationUpdates(pendingIntent);
			}
		});
	}

	private void perform(Runnable action) {
		if (locationClient.isConnected()) {
			action.run();
		} else if (locationClient.isConnecting()) { // wait asynchronous connect result
			// A connect is already in progress, so another one is not issued; onConnected will run
			// the stored action.
			this.action = action;
		} else {
			this.action = action;
			locationClient.connect();
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
		// Null when nothing was held back before this connection.
		if (action != null) {
			action.run();
		}
	}

	@Override
	public void onDisconnected() {
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}
}
