/*
 * A compound button with a main title and an optional second line under it, built from an inflated
 * layout. It is configured from XML attributes or through the public setters. The constructor
 * inflates first, because the setters write into the text views that init looks up.
 */
package com.jalberix.android.driver.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalberix.android.driver.R;
import com.jalberix.android.driver.utils.TextUtils;

public class HotLineCallButton extends RelativeLayout {

    /**
     * Values of the labelVisible attribute; only LABEL_VISIBLE shows the bottom line.
     */
    public static final int LABEL_VISIBLE = 0;
    public static final int LABEL_GONE = 1;

    private TextView titleTextView;
    private TextView titleBottomTextView;

    public HotLineCallButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.HotLineCallButton, 0, 0);

        try {
            String title = typedArray.getString(R.styleable.HotLineCallButton_titleText);
            String titleBottom = typedArray.getString(R.styleable.HotLineCallButton_titleBottom);
            // Without the attribute the bottom line is hidden. Missing title strings come back
            // from the TypedArray as null and are handed to TextUtils.setText as they are.
            int labelVisible = typedArray.getInt(R.styleable.HotLineCallButton_labelVisible, LABEL_GONE);

            setTitle(title);
            setTitleBottom(titleBottom);
            setTitleBottomVisible(labelVisible);
        } finally {
            typedArray.recycle();
        }
    }

    public void setTitle(String title) {
        TextUtils.setText(titleTextView, title);
    }

    public String getTitle(){
        // Reads the text back from the view, so it reflects whatever the last setTitle call left
        // there.
        return titleTextView.getText().toString();
    }

    public void setTitleBottom(String titleBottom) {
        TextUtils.setText(titleBottomTextView, titleBottom);
    }

    public void setTitleBottomVisible(int labelVisible) {
        if (labelVisible == LABEL_VISIBLE) {
            titleBottomTextView.setVisibility(VISIBLE);
        } else {
            titleBottomTextView.setVisibility(GONE);
        }
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.hotline_button, this, true);

        titleTextView = (TextView) view.findViewById(R.id.title_main);
        titleBottomTextView = (TextView) view.findViewById(R.id.title_bottom);
    }
}
