/*
 * A square checkable tile with a large text, a smaller subtext, a title placed either left of the
 * tile or below it, and an optional label button. init inflates the layout and finds the child
 * views. The constructor then reads the XML attributes, sizes the inner CheckableRelativeLayout
 * and pushes every value through the public setters, which code can also call later to change the
 * tile. Clicks on the inner layout are forwarded to this view, so listeners set on the InfoButton
 * receive them.
 */
package com.jalberix.android.driver.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalberix.android.driver.R;
import com.jalberix.android.driver.utils.TextUtils;

public class InfoButton extends RelativeLayout {

    /**
     * Values of the titlePosition attribute; any value other than TITLE_POSITION_LEFT puts the
     * title below.
     */
    public static final int TITLE_POSITION_LEFT = 0;
    public static final int TITLE_POSITION_DOWN = 1;

    /**
     * Values of the labelVisible attribute; only LABEL_VISIBLE shows the label button.
     */
    public static final int LABEL_VISIBLE = 0;
    public static final int LABEL_GONE = 1;

    private TextView textTextView;
    private TextView subtextTextView;
    private TextView titleLeftTextView;
    private TextView titleBottomTextView;
    private Button labelButton;
    private CheckableRelativeLayout checkableRelativeLayout;

    public InfoButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.InfoButton, 0, 0);

        try {
            String text = typedArray.getString(R.styleable.InfoButton_text);
            String subtext = typedArray.getString(R.styleable.InfoButton_subtext);
            String title = typedArray.getString(R.styleable.InfoButton_titleText);
            String labelText = typedArray.getString(R.styleable.InfoButton_labelText);
            int titlePosition = typedArray.getInt(R.styleable.InfoButton_titlePosition, TITLE_POSITION_DOWN);
            int labelVisible = typedArray.getInt(R.styleable.InfoButton_labelVisible, LABEL_GONE);
            boolean isEnabled = typedArray.getBoolean(R.styleable.InfoButton_isEnabled, true);
            boolean isChecked = typedArray.getBoolean(R.styleable.InfoButton_isChecked, false);
            // getDimension returns pixels. The defaults are 32sp and 16sp converted with the
            // current display metrics, so with a scaled density of 2 the text default is 64px and
            // the subtext default is 32px.
            float textSize = typedArray.getDimension(R.styleable.InfoButton_textSize, TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP, 32f, getContext().getResources().getDisplayMetrics()));
            float subtextSize = typedArray.getDimension(R.styleable.InfoButton_subtextSize, TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP, 16f, getContext().getResources().getDisplayMetrics()));
            // Without the attribute, the tile size comes from the info_button_size dimension
            // resource, also read in pixels.
            float buttonSize = typedArray.getDimension(R.styleable.InfoButton_buttonSize, getResources().getDimension(R.dimen.info_button_size));

            RelativeLayout.LayoutParams layoutParams = (LayoutParams) checkableRelativeLayout.getLayoutParams();
            // Converting from COMPLEX_UNIT_PX returns the value unchanged, so the int cast only
            // drops the fraction: 72.6px becomes 72. Height and width both come from this one
            // value, so the tile starts out square.
            layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,  buttonSize, getContext().getResources().getDisplayMetrics());
            layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,  buttonSize, getContext().getResources().getDisplayMetrics());

            setText(text);
            setTextSize(textTextView, textSize);
            setSubtext(subtext);
            setTextSize(subtextTextView, subtextSize);
            setTitle(title);
            setTitlePosition(titlePosition);
            setLabel(labelText);
            setLabelVisible(labelVisible);
            // Enabled and checked states are applied to the inner tile, which is the part that
            // takes clicks.
            setEnabled(isEnabled);
            setChecked(isChecked);
        } finally {
            typedArray.recycle();
        }
    }

    public void setText(String text) {
        TextUtils.setText(textTextView, text);
    }

    public void setTextSize(TextView view, float size) {
        TextUtils.setTextSize(view, size);
    }

    public void setSubtext(String subtext) {
        TextUtils.setText(subtextTextView, subtext);
    }

    public void setTitle(String title) {
        // Both title views get the same text, so switching the position later needs no second
        // call. getTitle can therefore read either view and uses the bottom one.
        TextUtils.setText(titleLeftTextView, title);
        TextUtils.setText(titleBottomTextView, title);
    }

    public String getTitle(){
        return titleBottomTextView.getText().toString();
    }

    public void setLabel(String text) {
        TextUtils.setText(labelButton, text);
    }

    public void setTitlePosition(int titlePosition) {
        // Exactly one of the two title views is visible after this call, chosen by the position
        // value.
        if (titlePosition == TITLE_POSITION_LEFT) {
            titleLeftTextView.setVisibility(VISIBLE);
            titleBottomTextView.setVisibility(GONE);
        } else {
            titleLeftTextView.setVisibility(GONE);
            titleBottomTextView.setVisibility(VISIBLE);
        }
    }

    public void setLabelVisible(int labelVisible) {
        if (labelVisible == LABEL_VISIBLE) {
            labelButton.setVisibility(VISIBLE);
        } else {
            labelButton.setVisibility(GONE);
        }
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        checkableRelativeLayout.setEnabled(isEnabled);
    }

    public void setChecked(boolean checked) {
        checkableRelativeLayout.setChecked(checked);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.info_button, this, true);

        textTextView = (TextView) view.findViewById(R.id.text);
        subtextTextView = (TextView) view.findViewById(R.id.subtext);
        titleLeftTextView = (TextView) view.findViewById(R.id.title_left);
        titleBottomTextView = (TextView) view.findViewById(R.id.title_bottom);
        labelButton = (Button) view.findViewById(R.id.label_button);
        checkableRelativeLayout = (CheckableRelativeLayout) view.findViewById(R.id.button);
        // The inner tile consumes its own clicks, so it calls performClick on this view to run any
        // listener registered on the InfoButton.
        checkableRelativeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                performClick();
            }
        });
    }
}
