package com.jalberix.android.driver.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalberix.android.driver.R;

/**
 * Explains how withdrawing money works.
 */
public class WithdrawInfoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView view = (TextView) View.inflate(getActivity(), R.layout.fragment_message, null);
        view.setText(R.string.withdraw_info_text);
        return view;
    }
}
