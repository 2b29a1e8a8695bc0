/*
 * Step where the driver waits at the pickup point. The start time comes from the activity, set by
 * MovingToClientFragment. If that time is still ahead, the timer first counts down to it while the
 * text stays as it is, then switches to showing elapsed waiting time as mm:ss. The action sends
 * WITH_PASSENGER, and a positive reply is saved as the order price.
 */
package com.jalberix.android.driver.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalberix.android.driver.R;
import com.jalberix.android.driver.asynctasks.UpdateOrderStatusAsyncTask;
import com.jalberix.android.driver.asynctasks.basic.DriverApiAbstractResultAsyncTask;
import com.jalberix.android.driver.entities.OrderStatus;
import com.jalberix.android.driver.utils.DateUtils;
import com.jalberix.android.driver.views.TimerTextView;

public class OnPlaceFragment extends OrderProcessingFragment {
    /**
     * The same view as the base class's timeTextView, cast to TimerTextView.
     */
    private TimerTextView timerTextView;
    private TextView labelTimeTextView;
    private long startStayingTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        timerTextView = (TimerTextView) timeTextView;
        labelTimeTextView = (TextView) rootView.findViewById(R.id.label_time);
        startStayingTime = getBaseActivity().getStartStayingTimerTime();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A start time of zero or less starts no timer at all.
        if (startStayingTime > 0) {
            timerTextView.stop();
            long currentTime = DateUtils.getCurrentServerTimeMillis();
            if (startStayingTime > currentTime) {
                timerTextView.start(startStayingTime - currentTime, new TimerTextView.TickListener() {
                    @Override
                    public String onTickText(long millisUntilFinished) {
                        // Keeps the current text, so the display does not change until the start
                        // time is reached.
                        return timeTextView.getText().toString();
                    }

                    @Override
                    public void onFinish() {
                        startTimer();
                    }
                });
            } else {
                startTimer();
            }
        }
    }

    @Override
    public void onPause() {
        timerTextView.stop();
        super.onPause();
    }

    private void startTimer() {
        labelTimeTextView.setText(getString(R.string.staying));
        // The duration given is far longer than any wait; the tick text is worked out from elapsed
        // time and ignores millisUntilFinished.
        timerTextView.start(DateUtils.getCurrentServerTimeMillis() + 86400000L, new TimerTextView.TickListener() {
            @Override
            public String onTickText(long millisUntilFinished) {
                // Example: 125 s elapsed gives 02:05; minutes are not capped, so 3700 s gives
                // 61:40.
                int secondsTimeStaying = (int) ((DateUtils.getCurrentServerTimeMillis() - startStayingTime) / 1000L);
                int min = secondsTimeStaying / 60;
                int sec = secondsTimeStaying % 60;
                return String.format("%02d:%02d", min, sec);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    @Override
    protected void processSuccessStatusUpdate(long serverResponse) {

        timerTextView.stop();

        // A positive reply becomes the price and the order is saved back; zero or less keeps the
        // old price.
        if (serverResponse > 0) {
            orderToDriver.setPrice((int) serverResponse);
            getBaseApplication().setProcessingOrder(orderToDriver, false);
        }

        super.processSuccessStatusUpdate(serverResponse);
    }

    @Override
    public DriverApiAbstractResultAsyncTask<Long> getAsyncTask() {
        return new UpdateOrderStatusAsyncTask(getDriverApi(), getResultHandler(), OrderStatus.WITH_PASSENGER);
    }

    @Override
    public int getFragmentResourceId() {
        return R.layout.fragment_on_place;
    }
}
