package com.jalberix.android.driver.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalberix.android.driver.R;
import com.jalberix.android.driver.utils.UiUtils;
import com.jalberix.android.driver.utils.tour.INavigation;

/**
 * The text of a tour step, title over subtitle, with its back and next buttons.
 */
public class TourDescriptionView extends LinearLayout {

    private final TextView titleTextView;
    private final TextView subtitleTextView;
    private final Button backButton;
    private final Button nextButton;

    public TourDescriptionView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = (int) UiUtils.convertDpToPixel(8, context);
        setPadding(padding, padding, padding, padding);
        // A card of its own, so the white text reads over the arrow and the screen beneath.
        setBackgroundColor(getResources().getColor(R.color.blue));

        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
        titleTextView.setTextSize(20);
        addView(titleTextView);

        subtitleTextView = new TextView(context);
        subtitleTextView.setTextColor(Color.WHITE);
        subtitleTextView.setPadding(0, padding, 0, padding);
        addView(subtitleTextView);

        LinearLayout buttons = new LinearLayout(context);
        backButton = new Button(context);
        backButton.setText(R.string.tour_description_back);
        buttons.addView(backButton);
        nextButton = new Button(context);
        nextButton.setText(R.string.tour_description_next);
        buttons.addView(nextButton);
        addView(buttons);
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    public void setSubtitle(String subtitle) {
        subtitleTextView.setText(subtitle);
    }

    public void setButtonVisible(INavigation.Button button, boolean visible) {
        getButton(button).setVisibility(visible ? VISIBLE : GONE);
    }

    public void setButtonText(INavigation.Button button, int resId) {
        getButton(button).setText(resId);
    }

    public void setCallback(final INavigation.Callback callback) {
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onBackClicked();
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onNextClicked();
            }
        });
    }

    private Button getButton(INavigation.Button button) {
        return button == INavigation.Button.BACK ? backButton : nextButton;
    }
}
