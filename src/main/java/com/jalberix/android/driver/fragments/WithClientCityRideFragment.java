/*
 * Base for city-ride screens while a client is aboard: price and distance start at zero, then
 * local broadcasts with action ACTION_UPDATE_RIDE_INFO update them, carrying PRICE as an int and
 * DISTANCE as a float. The receiver is registered in onResume and removed in onPause, so updates
 * only arrive while the fragment is resumed; subclasses supply the layout.
 */
package com.jalberix.android.driver.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class WithClientCityRideFragment extends WithClientFragment
{
    public static final String PRICE = "price";
    public static final String DISTANCE = "distance";
    public static final String ACTION_UPDATE_RIDE_INFO = "update";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Zero is shown until the first broadcast arrives.
        setPrice(0);
        setDistance(0.0F);

        return rootView;
    }

    private BroadcastReceiver rideInfoReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Missing extras fall back to 0, so an intent carrying only PRICE also resets the
            // distance to 0.0.
            updateRideInfo(intent.getIntExtra(PRICE, 0),
                    intent.getFloatExtra(DISTANCE, 0.0F));
        }
    };

    @Override
    public void onResume()
    {
        super.onResume();

        LocalBroadcastManager.getInstance(getBaseApplication()).registerReceiver(rideInfoReceiver,
                new IntentFilter(ACTION_UPDATE_RIDE_INFO));
    }

    @Override
    public void onPause()
    {
        LocalBroadcastManager.getInstance(getBaseApplication()).unregisterReceiver(rideInfoReceiver);

        super.onPause();
    }

    private void updateRideInfo(int price, float distance)
    {
        setPrice(price);
        setDistance(distance);
    }
}
