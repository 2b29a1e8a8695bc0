/*
 * Non-cancelable dialog reporting connection problems. It closes through its button or on the
 * first GPSSenderService broadcast received while it is resumed. Every dismissal is reported to
 * the hosting activity, which must implement Callback, through onLostLocationDialogDismissed.
 */
package com.jalberix.android.driver.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.jalberix.android.driver.R;
import com.jalberix.android.driver.base.BaseDialogFragment;
import com.jalberix.android.driver.services.GPSSenderService;

public class LostConnectionDialog extends BaseDialogFragment {

    public interface Callback {
        void onLostLocationDialogDismissed(DialogFragment dialogFragment);
    }
    private Callback callback;

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws a ClassCastException if the host does not implement Callback; onDetach clears the
        // reference, so onDismiss skips the notification after that.
        callback = (Callback) activity;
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
        View view = inflater.inflate(R.layout.dialog_connection_problems, container);

        view.findViewById(R.id.close).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (callback != null) {
            callback.onLostLocationDialogDismissed(this);
        }
        super.onDismiss(dialog);
    }

    /**
     * Created together with the fragment, so onResume registers and onPause unregisters the same
     * instance.
     */
    private BroadcastReceiver gpsSuccessUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dismiss();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registered against the application context only while resumed, so broadcasts that arrive
        // while paused do not close the dialog.
        GPSSenderService.register(getBaseApplication(), gpsSuccessUpdateReceiver);
    }

    @Override
    public void onPause() {
        // Unregisters before super.onPause, the reverse of the order used in onResume.
        GPSSenderService.unregister(getBaseApplication(), gpsSuccessUpdateReceiver);
        super.onPause();
    }
}
