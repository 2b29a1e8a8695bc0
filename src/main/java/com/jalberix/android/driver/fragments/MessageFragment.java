/*
 * Shows one text, read from the arguments under KEY_MESSAGE, in a view inflated from
 * fragment_message, whose root must be a TextView; the arguments must be set before the view is
 * created.
 */
package com.jalberix.android.driver.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalberix.android.driver.R;

public class MessageFragment extends Fragment {

    public static final String KEY_MESSAGE = "message";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView view = (TextView) View.inflate(getActivity(), R.layout.fragment_message, null);
        view.setText(getArguments().getString(KEY_MESSAGE));
        return view;
    }
}
