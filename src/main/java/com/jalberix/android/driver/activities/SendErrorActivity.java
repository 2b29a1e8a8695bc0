/*
 * Shows the send-error layout with the action bar title turned on, adding no behaviour beyond
 * BaseActivity.
 */
package com.jalberix.android.driver.activities;

import android.os.Bundle;

import com.jalberix.android.driver.R;
import com.jalberix.android.driver.base.BaseActivity;

public class SendErrorActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_error);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }
}
