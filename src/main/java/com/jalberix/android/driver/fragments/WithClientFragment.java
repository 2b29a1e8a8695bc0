/*
 * Screen for an order with the client aboard: its task sends the COMPLETED status through
 * UpdateOrderStatusAsyncTask and reports to the base class's result handler, and it names the
 * layout to inflate.
 */
package com.jalberix.android.driver.fragments;

import com.jalberix.android.driver.R;
import com.jalberix.android.driver.asynctasks.UpdateOrderStatusAsyncTask;
import com.jalberix.android.driver.asynctasks.basic.DriverApiAbstractResultAsyncTask;
import com.jalberix.android.driver.entities.OrderStatus;

public class WithClientFragment extends OrderProcessingFragment
{
    @Override
    public DriverApiAbstractResultAsyncTask<Long> getAsyncTask()
    {
        return new UpdateOrderStatusAsyncTask(getDriverApi(), getResultHandler(), OrderStatus.COMPLETED);
    }

    @Override
    public int getFragmentResourceId()
    {
        return R.layout.fragment_with_client;
    }
}
