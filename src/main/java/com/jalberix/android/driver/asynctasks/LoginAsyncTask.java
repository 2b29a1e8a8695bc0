/*
 * Logs the driver in, then checks the remaining cancellations and loads the car class, tariffs,
 * and balance with rating. It caches these only when every step succeeds and returns a LoginResult
 * that names the first failure. The handler hears the outcome on completion or FAIL on
 * cancellation.
 */
package com.jalberix.android.driver.asynctasks;

import com.jalberix.android.driver.asynctasks.basic.DriverApiAsyncTask;
import com.jalberix.android.driver.asynctasks.callbacks.LoginResultHandler;
import com.jalberix.android.driver.base.BaseApplication;
import com.jalberix.android.driver.entities.BalanceAndRating;
import com.jalberix.android.driver.entities.generic.StringFloatMap;
import com.jalberix.android.driver.network.DriverApi;
import com.jalberix.android.driver.utils.CacheUtils;
import com.jalberix.android.driver.utils.CancellationsHelper;

public class LoginAsyncTask extends DriverApiAsyncTask<DriverApi.LoginResult> {
  private String login;
  private String pass;
  private String carNumber;
  private LoginResultHandler resultHandler;
  private BaseApplication baseApplication;

  public LoginAsyncTask(BaseApplication baseApplication, LoginResultHandler resultHandler, String login, String pass) {
    super(baseApplication.getApi());
    this.resultHandler = resultHandler;
    this.login = login;
    this.pass = pass;
    this.baseApplication = baseApplication;
  }

  /**
   * This variant adds a car number; the other leaves carNumber null for the login call.
   */
  public LoginAsyncTask(BaseApplication baseApplication, LoginResultHandler resultHandler, String login, String pass, String carNumber) {
    this(baseApplication, resultHandler, login, pass);
    this.carNumber = carNumber;
  }

  @Override
  protected DriverApi.LoginResult doInBackground(Object... voids) {
    DriverApi.LoginResult result = api.login(login, pass, carNumber);
    if (result == DriverApi.LoginResult.SUCCESS) {
      int availableCancellations = api.getAvailableCancellations();
      CancellationsHelper.getInstance(baseApplication).setCancellations(availableCancellations);
      // With zero cancellations left, login is reported as NO_CANCELLATIONS. Credentials are not
      // saved and no further data is loaded, though the count is already stored.
      if (availableCancellations == 0) {
        result = DriverApi.LoginResult.NO_CANCELLATIONS;
      } else {
        // Credentials are saved before the follow-up fetches, so they remain saved even when a
        // later step turns the result into FAIL.
        baseApplication.saveUserCredentials(login, pass);

        String currentCarClass = api.getCurrentCarClass();
        if (currentCarClass == null) {
          result = DriverApi.LoginResult.FAIL;
        }
        else {

          StringFloatMap tariffs = api.getTariffs();
          if (tariffs == null) {
            result = DriverApi.LoginResult.FAIL;
          }
          else {

            BalanceAndRating balanceAndRating = api.getBalanceAndRating();
            if (balanceAndRating == null) {
              result = DriverApi.LoginResult.FAIL;
            }
            else {
              // The cache is written only here, after all three fetches returned non-null values,
              // so a partial login never leaves mixed cached data.
              CacheUtils cacheUtils = baseApplication.getCacheUtils();
              cacheUtils.storeCurrentClass(currentCarClass);
              cacheUtils.storeTariffs(tariffs);
              cacheUtils.storeBalanceAndRating(balanceAndRating);
              cacheUtils.storeDeleted(false);
            }
          }
        }
      }
    }
    return result;
  }

  @Override
  protected void onPostExecute(DriverApi.LoginResult result) {
    super.onPostExecute(result);
    if (resultHandler != null) {
      resultHandler.onResult(result);
    }
  }

  @Override
  protected void onCancelled() {
    super.onCancelled();
    if (resultHandler != null) {
      resultHandler.onResult(DriverApi.LoginResult.FAIL);
    }
  }

}
