/*
 * A dialog that cannot be cancelled, which times how long the driver has been staying since the
 * START_TIME argument and shows a price from a per-minute tariff. onResume fetches the tariff
 * through GetTariffForStayingAsyncTask while it is unknown and starts the timer. The timer first
 * waits out any time left before the start with the text unchanged, then counts up. onPause
 * cancels the fetch and stops the timer. The Go button hands the dialog to the hosting activity
 * through IStayingDialogCallback.
 */
package com.jalberix.android.driver.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.jalberix.android.driver.R;
import com.jalberix.android.driver.asynctasks.GetTariffForStayingAsyncTask;
import com.jalberix.android.driver.asynctasks.callbacks.ResultHandler;
import com.jalberix.android.driver.base.BaseDialogFragment;
import com.jalberix.android.driver.utils.DateUtils;
import com.jalberix.android.driver.views.TimerTextView;

public class StayingDialog extends BaseDialogFragment {
    public static final String START_TIME = "start_time";

    private TimerTextView timerTextView;
    private TextView priceTextView;
    private TextView labelTextView;

    /**
     * -1 marks an unknown tariff. updateTariff fetches only while it is negative, and until then
     * prices come out as max(negative, 0) = 0.
     */
    private float tariffPerMinute = -1f;

    private IStayingDialogCallback callback;
    private GetTariffForStayingAsyncTask task;

    public interface IStayingDialogCallback {
        public void go(DialogFragment dialogFragment);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement IStayingDialogCallback; any other activity makes this cast throw
        // ClassCastException.
        callback = (IStayingDialogCallback)activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.shape_transparent);
        setCancelable(false);

        View rootView = inflater.inflate(R.layout.staying_timer, container);

        timerTextView = (TimerTextView) rootView.findViewById(R.id.time);
        priceTextView = (TextView) rootView.findViewById(R.id.price);
        labelTextView = (TextView) rootView.findViewById(R.id.label);

        rootView.findViewById(R.id.go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.go(StayingDialog.this);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        updateTariff();

        long startStayingTime = getStartTime();

        // Bundle.getLong returns 0 for a missing START_TIME, and in that case no timer runs.
        if (startStayingTime > 0) {
            // Any timer started earlier is stopped so only one runs.
            timerTextView.stop();

            long currentTime = DateUtils.getCurrentServerTimeMillis();
            if (startStayingTime > currentTime) {
                timerTextView.start(startStayingTime - currentTime, new TimerTextView.TickListener() {
                    @Override
                    public String onTickText(long millisUntilFinished) {
                        // Returning the current text leaves the display unchanged while waiting
                        // for the start time.
                        return timerTextView.getText().toString();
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

    private void updateTariff() {
        if (tariffPerMinute < 0) {
            task = new GetTariffForStayingAsyncTask(getDriverApi(), new ResultHandler<Float>() {
                @Override
                public void onResult(Float result) {
                    // Null or non-positive results are ignored, which leaves tariffPerMinute
                    // negative so the next onResume tries again.
                    if (result != null && result > 0) {
                        tariffPerMinute = result;

                        labelTextView.setText(String.format(getString(R.string.staying_tariff_per_minute_f),
                                tariffPerMinute));
                        labelTextView.setVisibility(View.VISIBLE);
                    }
                }
            });
            task.execute();
        }
    }

    @Override
    public void onPause() {
        if (task != null) {
            // The fetch is cancelled and forgotten, and a later onResume starts a new one if the
            // tariff is still unknown.
            task.cancel(true);
            task = null;
        }

        timerTextView.stop();
        super.onPause();
    }

    private void startTimer() {
        // runs for one day; the displayed text counts up from the start time
        timerTextView.start(DateUtils.getCurrentServerTimeMillis() + 86400000L, new TimerTextView.TickListener() {
            @Override
            public String onTickText(long millisUntilFinished) {
                // Elapsed time since the start: 125000 ms gives 125 s, shown as 02:05.
                long timeStaying = (DateUtils.getCurrentServerTimeMillis() - getStartTime());
                int secondsTimeStaying = (int) (timeStaying / 1000);
                int minutes = secondsTimeStaying / 60;
                int seconds = secondsTimeStaying % 60;

                updatePrice(timeStaying);

                return String.format("%02d:%02d", minutes, seconds);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    private void updatePrice(long timeInMillis) {
        // The price is minutes times the tariff, so 125000 ms at 3 per minute gives 6.25. Math.max
        // clamps negative values to 0; these come from an unknown tariff or a clock reading before
        // the start.
        float price = Math.max((float)timeInMillis / 60000.0f * tariffPerMinute, 0);
        priceTextView.setText(String.format(getString(R.string.f_hrn), price));
    }

    private long getStartTime() {
        return getArguments().getLong(START_TIME);
    }
}
