/*
 * Single-method callback that receives a Profile object as its result.
 */
package com.jalberix.android.driver.asynctasks.callbacks;

import com.jalberix.android.driver.entities.Profile;

public interface ProfileResultHandler {
    
    public void onResult(Profile result);
    
}
