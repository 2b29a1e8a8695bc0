/*
 * Shows an integer balance, formatted through a string resource, next to an error icon that can be
 * shown or hidden. Both can be set from XML attributes at inflation or later through the setters.
 * The constructor inflates the layout first, because the setters write into the views that init
 * looks up.
 */
package com.jalberix.android.driver.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalberix.android.driver.R;
import com.jalberix.android.driver.utils.TextUtils;

public class BalanceLabel extends RelativeLayout {

    private TextView textTextView;
    private ImageView errorImageView;

    public BalanceLabel(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);

        // Attributes missing from the XML fall back to a balance of 0 and a hidden error icon.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BalanceLabel, 0, 0);

        try {
            int balance = typedArray.getInt(R.styleable.BalanceLabel_balance, 0);
            boolean showError = typedArray.getBoolean(R.styleable.BalanceLabel_showError, false);

            setBalance(balance);
            setShowError(showError);
        } finally {
            typedArray.recycle();
        }
    }

    public void setBalance(int balance) {
        // The balance is passed as the format argument of the n_hrn string, so the string resource
        // decides how the number is shown.
        TextUtils.setText(textTextView, getContext().getString(R.string.n_hrn, balance));
    }

    public void setShowError(boolean showError) {
        // GONE rather than INVISIBLE, so the hidden icon takes no space.
        errorImageView.setVisibility(showError ? VISIBLE : GONE);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.balance, this, true);

        textTextView = (TextView) view.findViewById(R.id.balance_text);
        errorImageView = (ImageView) view.findViewById(R.id.error_image);
    }
}
