/*
 * Screen for a new order offer. It loops a sound and counts down to the order deadline. Accepting
 * sends AnswerAsyncTask with true and, on success, swaps the order info for three time buttons
 * whose SetTimeAsyncTask result is stored as the order time before moving on. Declining goes
 * through the cancellation dialog and clears the processing order. When the countdown ends, an
 * offer that was never accepted is cleared, and an accepted one moves to the next step. An
 * order_cancelled broadcast, heard only while resumed, stops the sound and the countdown.
 */
package com.jalberix.android.driver.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalberix.android.driver.R;
import com.jalberix.android.driver.activities.OrderProcessingActivity;
import com.jalberix.android.driver.asynctasks.AnswerAsyncTask;
import com.jalberix.android.driver.asynctasks.SetTimeAsyncTask;
import com.jalberix.android.driver.asynctasks.basic.DriverApiAbstractResultAsyncTask;
import com.jalberix.android.driver.asynctasks.callbacks.ResultHandler;
import com.jalberix.android.driver.utils.DateUtils;
import com.jalberix.android.driver.utils.TextUtils;
import com.jalberix.android.driver.views.TimerTextView;

public class NewOrderFragment extends OrderProcessingFragment {
    private MediaPlayer mediaPlayer;
    private View orderInfoView;
    private View timesButtonsView;
    /**
     * Registered on the application in onResume and unregistered in onPause, so it only hears
     * broadcasts while the screen is resumed.
     */
    private BroadcastReceiver orderCancellationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopTimerAndSound();
        }
    };

    @Override
    public DriverApiAbstractResultAsyncTask<Long> getAsyncTask() {
        return new AnswerAsyncTask(getDriverApi(), new ResultHandler<Long>() {
            @Override
            public void onResult(Long result) {
                getBaseActivity().hideProgressDialog();
                // The countdown restarts in both branches because next() stops it when the request
                // starts; the looping sound is not restarted.
                startTimer();
                // null or a negative value counts as failure and leaves the offer on screen; zero
                // or more shows the time buttons.
                if (result == null || result < 0) {
                    getBaseActivity().showToast(R.string.error_while_data_transfering);
                    getBaseApplication().getNotificationUtils().soundPositive();
                } else {
                    changeLayout();
                }
            }
        }, true, orderToDriver.getId());
    }

    @Override
    public int getFragmentResourceId() {
        return R.layout.fragment_new_order;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The sound starts once per fragment creation. onPause stops it, and onResume restarts
        // only the countdown, not the sound; onDestroy releases the player.
        mediaPlayer = MediaPlayer.create(getActivity(), R.raw.gorn);
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        orderInfoView = rootView.findViewById(R.id.order_info);
        timesButtonsView = rootView.findViewById(R.id.timeButtons);
        setupTimeButtonsListeners(rootView);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                no(v);
            }
        });

        return rootView;
    }

    private void setupTimeButtonsListeners(View view) {
        view.findViewById(R.id.time5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTime(5);
            }
        });

        view.findViewById(R.id.time10).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTime(10);
            }
        });

        view.findViewById(R.id.time15).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTime(15);
            }
        });
    }

    private void setTime(int delta) {
        SetTimeAsyncTask task = new SetTimeAsyncTask(getDriverApi(), new ResultHandler<Long>() {
            @Override
            public void onResult(Long result) {
                getBaseActivity().hideProgressDialog();
                // Zero also counts as failure here, unlike the accept reply; a positive value
                // becomes the order time.
                if (result == null || result <= 0) {
                    getBaseActivity().showToast(R.string.error);
                } else {
                    getBaseApplication().setOrderTime(result);
                    nextFragment();
                }
            }
        }, delta);

        getBaseActivity().executeTaskIfInternetEnabled(task, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        startTimer();

        IntentFilter intentFilter = new IntentFilter("order_cancelled");
        // For ordered broadcasts, receivers with higher priority get the intent earlier.
        intentFilter.setPriority(2);

        getBaseApplication().registerReceiver(orderCancellationReceiver, intentFilter);
    }

    private void startTimer() {
        // Counts down from the deadline minus the current server time.
        timerTextView.start(orderToDriver.getDeadline() - DateUtils.getCurrentServerTimeMillis(), new TimerTextView.TickListener() {
            @Override
            public String onTickText(long millisUntilFinished) {
                // The cast applies before the division, so 12345 ms becomes 12345 / 1000 = 12
                // seconds.
                int timeLeft = (int) millisUntilFinished / 1000;
                TextUtils.setQuantityString(timerLabelTextView, R.plurals.seconds, timeLeft);
                return String.valueOf(timeLeft);
            }

            @Override
            public void onFinish() {
                stopTimerAndSound();

                // A still-visible order info view means the offer was never accepted, so expiry
                // drops the order; after acceptance the time buttons show instead, and expiry
                // advances.
                if (orderInfoView.getVisibility() == View.VISIBLE) {
                    cancel();
                } else {
                    nextFragment();
                }
            }
        });
    }

    private void nextFragment() {
        getBaseActivity().next(this);
    }

    private void stopTimerAndSound() {
        mediaPlayer.stop();
        timerTextView.stop();
    }

    @Override
    public boolean next(View view) {
        // Sound and timer stop only when the base class reports the action went ahead; true is
        // returned either way.
        if (super.next(view)) {
            stopTimerAndSound();
        }
        return true;
    }

    private void changeLayout() {
        orderInfoView.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        timesButtonsView.setVisibility(View.VISIBLE);
    }

    private void cancel() {
        getBaseApplication().setProcessingOrder(null, true);
    }

    @Override
    public void onPause() {
        // Undoes onResume in reverse: timer and sound stop, then the receiver is removed.
        stopTimerAndSound();
        getBaseApplication().unregisterReceiver(orderCancellationReceiver);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Frees the player created in onCreate; it is not used after this.
        mediaPlayer.release();
        super.onDestroy();
    }

    /**
     * The Runnable handed to the cancellation dialog sends a decline answer. Its reply clears the
     * order whatever the result, but only if the fragment is still added.
     */
    public void no(View view) {
        ((OrderProcessingActivity) getActivity()).showCancellationDialog(new Runnable() {
            @Override
            public void run() {
                AnswerAsyncTask task = new AnswerAsyncTask(getDriverApi(), new ResultHandler<Long>() {
                    @Override
                    public void onResult(Long result) {
                        if (isAdded()) {
                            getBaseActivity().hideProgressDialog();
                            cancel();
                        }
                    }
                }, false, orderToDriver.getId());
                // Sound and timer stop only when the task was actually started.
                if (getBaseActivity().executeTaskIfInternetEnabled(task, true)) {
                    stopTimerAndSound();
                }
            }
        });
    }
}
