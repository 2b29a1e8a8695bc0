package com.jalberix.android.driver.views;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Counts down, showing the listener's text once a second.
 */
public class TimerTextView extends TextView {

    public interface TickListener {
        String onTickText(long millisUntilFinished);

        void onFinish();
    }

    private CountDownTimer timer;

    public TimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The first text shows at once; a time not in the future finishes at once.
     */
    public void start(long millisInFuture, final TickListener listener) {
        timer = new CountDownTimer(millisInFuture, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                setText(listener.onTickText(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                listener.onFinish();
            }
        };
        timer.start();
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
        }
    }
}
