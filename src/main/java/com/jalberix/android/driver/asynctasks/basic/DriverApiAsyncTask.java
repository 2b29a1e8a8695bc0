/*
 * Root of the task hierarchy: it holds the DriverApi that every subclass calls from
 * doInBackground, with params and progress typed as Object.
 */
package com.jalberix.android.driver.asynctasks.basic;

import android.os.AsyncTask;

import com.jalberix.android.driver.network.DriverApi;

public abstract class DriverApiAsyncTask<Result> extends AsyncTask<Object, Object, Result> {

    protected DriverApi api;

    protected DriverApiAsyncTask(DriverApi api) {
        this.api = api;
    }
    
}
