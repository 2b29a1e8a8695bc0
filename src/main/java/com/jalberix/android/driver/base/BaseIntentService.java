/*
 * Base for IntentServices that run work on a background thread, refuse binding by returning null
 * from onBind, and reach the shared BaseApplication by casting.
 */
package com.jalberix.android.driver.base;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

public abstract class BaseIntentService extends IntentService {

    public BaseIntentService(String name) {
        super(name);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected BaseApplication getBaseApplication(){
        return (BaseApplication) getApplication();
    }
}
