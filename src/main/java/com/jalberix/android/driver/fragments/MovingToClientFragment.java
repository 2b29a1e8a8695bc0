/*
 * Order step while the driver drives to the client: its action sends status ON_PLACE. On success,
 * the server's reply is stored in the activity as the staying-timer start, which OnPlaceFragment
 * reads, before the base handling runs.
 */
package com.jalberix.android.driver.fragments;

import com.jalberix.android.driver.R;
import com.jalberix.android.driver.asynctasks.UpdateOrderStatusAsyncTask;
import com.jalberix.android.driver.asynctasks.basic.DriverApiAbstractResultAsyncTask;
import com.jalberix.android.driver.entities.OrderStatus;

public class MovingToClientFragment extends OrderProcessingFragment {

    @Override
    public DriverApiAbstractResultAsyncTask<Long> getAsyncTask() {
        return new UpdateOrderStatusAsyncTask(getDriverApi(), getResultHandler(), OrderStatus.ON_PLACE);
    }

    @Override
    protected void processSuccessStatusUpdate(long serverResponse) {
        getBaseActivity().setStartStayingTimerTime(serverResponse);

        super.processSuccessStatusUpdate(serverResponse);
    }

    @Override
    public int getFragmentResourceId() {
        return R.layout.fragment_moving_to_client;
    }
}
