/*
 * Non-cancelable dialog shown while the app waits for a location fix. The static show method
 * reuses a dialog already in the fragment manager under TAG. Otherwise it shows a new one and
 * registers a receiver with GPSSenderService that unregisters itself and dismisses the dialog on
 * its first broadcast. While resumed, the dialog listens to StatusHelper and closes once the
 * status leaves WAITING_LOCATION or the network is lost. Its close button notifies an activity
 * that implements Callback before dismissing, and its message depends on whether a network
 * location provider exists.
 */
package com.jalberix.android.driver.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.jalberix.android.driver.R;
import com.jalberix.android.driver.base.BaseDialogFragment;
import com.jalberix.android.driver.enums.Status;
import com.jalberix.android.driver.interfaces.StatusListener;
import com.jalberix.android.driver.services.GPSSenderService;
import com.jalberix.android.driver.utils.NetworkUtils;
import com.jalberix.android.driver.utils.StatusHelper;

public class LocationDialog extends BaseDialogFragment implements StatusListener {

    public interface Callback {
        /** called when the user closes the dialog */
        void onCancel();
    }

    public static final String TAG = "LocationDialog";

    private BroadcastReceiver locationSentReceiver;

    /**
     * The TAG lookup avoids stacking a second dialog when show is called again; a found fragment
     * is returned as is, without a new receiver.
     */
    public static BaseDialogFragment show(FragmentActivity fragmentActivity) {
        Fragment fragment = fragmentActivity.getSupportFragmentManager().findFragmentByTag(TAG);
        final BaseDialogFragment dialogFragment;
        if (fragment != null) {
            dialogFragment = (BaseDialogFragment) fragment;
        } else {
            final LocationDialog locationDialog = new LocationDialog();
            locationDialog.show(fragmentActivity.getSupportFragmentManager(), TAG);

            // The receiver unregisters itself on the first broadcast, or goes when the dialog is
            // destroyed. It dismisses while allowing state loss, since this may run after the
            // activity saved its state.
            locationDialog.locationSentReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    GPSSenderService.unregister(context, this);
                    locationDialog.dismissAllowingStateLoss();
                }
            };
            GPSSenderService.register(fragmentActivity, locationDialog.locationSentReceiver);
            dialogFragment = locationDialog;
        }
        return dialogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.shape_transparent);
        // Back presses and outside touches cannot close it, so it closes through the close button,
        // the receiver, or the status and network callbacks.
        setCancelable(false);
        View view = inflater.inflate(R.layout.dialog_find_gps, container);

        view.findViewById(R.id.close).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is told only if it implements Callback; dismiss runs either way.
                if (getActivity() instanceof Callback) {
                    Callback callback = (Callback) getActivity();
                    callback.onCancel();
                }
                dismiss();
            }
        });

        TextView messageTextView = (TextView) view.findViewById(R.id.message);

        boolean hasNetworkProvider = NetworkUtils.hasNetworkProvider(getActivity());

        View settings = view.findViewById(R.id.settings);
        // Without a network provider the settings view stays visible with the no-provider text;
        // otherwise it is hidden and the regular text is shown.
        if (!hasNetworkProvider) {
            messageTextView.setText(R.string.location_dialog_no_network_provider_text);
        } else {
            settings.setVisibility(View.GONE);
            messageTextView.setText(R.string.location_dialog_text);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver lives in an instance field set by show, so a dialog the system recreates as
        // a new instance has none, and this check skips unregistering.
        if (locationSentReceiver != null) {
            GPSSenderService.unregister(getActivity(), locationSentReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens only between onResume and onPause, so status changes while paused do not dismiss
        // the dialog.
        StatusHelper.getInstance(getActivity()).registerStatusListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatusHelper.getInstance(getActivity()).unregisterStatusListener(this);
    }

    @Override
    public void onStatusChanged(Status status) {
        // Any status other than WAITING_LOCATION, for example ONLINE or OFFLINE, closes the
        // dialog.
        if (status != Status.WAITING_LOCATION) {
            dismiss();
        }
    }

    @Override
    public void networkConnectionChanged(boolean hasNetwork) {
        // Losing the network closes the dialog; regaining it leaves the dialog open.
        if (!hasNetwork) {
            dismiss();
        }
    }
}
