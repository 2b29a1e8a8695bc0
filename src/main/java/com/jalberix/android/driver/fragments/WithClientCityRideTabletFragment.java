/*
 * Tablet variant of the city ride screen; only the inflated layout resource differs.
 */
package com.jalberix.android.driver.fragments;

import com.jalberix.android.driver.R;

public class WithClientCityRideTabletFragment extends WithClientCityRideFragment
{
    @Override
    public int getFragmentResourceId()
    {
        return R.layout.fragment_with_client_city_ride_tablet;
    }
}
