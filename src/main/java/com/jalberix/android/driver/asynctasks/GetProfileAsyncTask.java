/*
 * Loads the driver's profile through DriverApi and passes it to an optional ProfileResultHandler
 * on the main thread after the superclass post-processing.
 */
package com.jalberix.android.driver.asynctasks;

import com.jalberix.android.driver.asynctasks.basic.DriverApiAsyncTask;
import com.jalberix.android.driver.asynctasks.callbacks.ProfileResultHandler;
import com.jalberix.android.driver.entities.Profile;
import com.jalberix.android.driver.network.DriverApi;

public class GetProfileAsyncTask extends DriverApiAsyncTask<Profile> {

  private ProfileResultHandler resultHandler;

  public GetProfileAsyncTask(DriverApi api, ProfileResultHandler resultHandler) {
    super(api);
    this.resultHandler = resultHandler;
  }

  @Override
  protected Profile doInBackground(Object... params) {
    return api.getProfile();
  }

  @Override
  protected void onPostExecute(Profile profile) {
    super.onPostExecute(profile);
    // The handler may be null, in which case the profile is fetched but nobody is told.
    if (resultHandler != null) {
      resultHandler.onResult(profile);
    }
  }

}
