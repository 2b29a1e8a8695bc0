/*
 * Dialog that loads the driver's car numbers from the server and lets the user pick one. The
 * hosting activity must implement IChooseCarDialogCallback; onAttach casts it and onDetach drops
 * it. onCreateView shows the loading state and starts GetCarNumbersAsyncTask; when the numbers
 * arrive it fills the list and marks it loaded. A selection is passed to the activity together
 * with this dialog, so the activity decides how to close it. Dismissing cancels a task that is
 * still running.
 */
package com.jalberix.android.driver.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import com.jalberix.android.driver.R;
import com.jalberix.android.driver.adapters.CarNumbersListAdapter;
import com.jalberix.android.driver.asynctasks.GetCarNumbersAsyncTask;
import com.jalberix.android.driver.asynctasks.callbacks.ResultHandler;
import com.jalberix.android.driver.base.BaseDialogFragment;
import com.jalberix.android.driver.views.loadable.LoadableRelativeLayout;

public class ChooseCarDialog extends BaseDialogFragment {

    private ListView listView;
    private LoadableRelativeLayout loadableRelativeLayout;
    private GetCarNumbersAsyncTask task;
    private IChooseCarDialogCallback callback;

    public interface IChooseCarDialogCallback {
        void choose(DialogFragment dialogFragment, String carNumber);
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the interface fails here with a ClassCastException.
        callback = (IChooseCarDialogCallback) activity;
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
        setCancelable(true);

        View rootView = inflater.inflate(R.layout.dialog_radio_list, container);

        listView = (ListView) rootView.findViewById(R.id.list);
        loadableRelativeLayout = (LoadableRelativeLayout) rootView.findViewById(R.id.lrl);
        // Stays in the loading state until the task's result arrives.
        loadableRelativeLayout.setLoaded(false);

        task = new GetCarNumbersAsyncTask(getDriverApi(), new ResultHandler<String[]>() {
            @Override
            public void onResult(String[] carNumbers) {
                listView.setAdapter(new CarNumbersListAdapter(getBaseApplication(), carNumbers, new CarNumbersListAdapter.IListener() {
                    @Override
                    public void selected(final String carNumber) {
                        // Passes this dialog so the host can dismiss it; the dialog does not close
                        // itself on selection.
                        callback.choose(ChooseCarDialog.this, carNumber);
                    }

                }));
                loadableRelativeLayout.setLoaded(true);
            }
        });
        getBaseActivity().executeTaskIfInternetEnabled(task, false);

        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // cancel(true) may interrupt a load still in progress, and clearing the reference makes a
        // repeated dismissal skip this block.
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        super.onDismiss(dialog);
    }

}
