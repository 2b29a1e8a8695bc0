/*
 * Callback that receives a DriverApi.LoginResult once a login request completes.
 */
package com.jalberix.android.driver.asynctasks.callbacks;

import com.jalberix.android.driver.network.DriverApi;

public interface LoginResultHandler {
    
    public void onResult(DriverApi.LoginResult result);
    
}
