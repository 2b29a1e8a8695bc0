/*
 * Pushes one coordinate pair to the server, retrying up to a fixed number of times when the call
 * throws. It wraps the outcome in a SendCoordinatesResult whose SUCCESS or FAIL flag tells the
 * handler whether any attempt got through.
 */
package com.jalberix.android.driver.asynctasks;

import com.jalberix.android.driver.asynctasks.basic.DriverApiAbstractResultAsyncTask;
import com.jalberix.android.driver.asynctasks.callbacks.ResultHandler;
import com.jalberix.android.driver.entities.SendCoordinatesResult;
import com.jalberix.android.driver.network.DriverApi;
import com.jalberix.android.driver.utils.Log;
import com.jalberix.server.dao.models.transport.LatLon;

public class GPSSenderAsyncTask extends DriverApiAbstractResultAsyncTask<SendCoordinatesResult> {

	private final static String TAG = "GPSSenderAsyncTask";

	private final LatLon coordinates;

	/**
	 * The loop has no pause between attempts, so 30 failures can follow each other quickly.
	 */
	private static final int SENDING_TRIES = 30;

	public GPSSenderAsyncTask(DriverApi api, ResultHandler<SendCoordinatesResult> resultHandler, LatLon coords) {
    super(api, resultHandler);
		this.coordinates = coords;
	}

  @Override
	protected SendCoordinatesResult doInBackground(Object... params) {

		for (int i = 0; i < SENDING_TRIES; i++) {
			try {
        Log.i(TAG, "Coordinates sending, try " + (i + 1));
        // Returns after the first call that doesn't throw; its reply may still be null.
        return new SendCoordinatesResult(SendCoordinatesResult.ServerResponse.SUCCESS, api.sendCoordinates(coordinates));

			} catch (Exception e) {
				// failed attempt, try again
			}
		}

    Log.e(TAG, "Sending coordinates failed");
    // This is reached only when all 30 calls threw. FAIL with null data is how a caller tells this
    // apart from a SUCCESS that carries a null reply.
    return new SendCoordinatesResult(SendCoordinatesResult.ServerResponse.FAIL, null);
	}

}
