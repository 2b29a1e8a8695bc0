/*
 * Screen for editing driver options. The list is fetched in the background while the layout shows
 * a loading state, and Save stays disabled until the list arrives. Save sends the adapter's
 * options and leaves the screen when the reply is 0.
 */
package com.jalberix.android.driver.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalberix.android.driver.R;
import com.jalberix.android.driver.adapters.OptionsAdapter;
import com.jalberix.android.driver.asynctasks.basic.DriverApiAsyncTask;
import com.jalberix.android.driver.base.BaseFragment;
import com.jalberix.android.driver.entities.OrderOption;
import com.jalberix.android.driver.views.loadable.LoadableRelativeLayout;

public class OptionsFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final LoadableRelativeLayout contentView = (LoadableRelativeLayout) View.inflate(getActivity(), R.layout.fragment_options, null);
		final ListView optionsList = (ListView) contentView.findViewById(R.id.options_list_view);
		final View saveButton = contentView.findViewById(R.id.save);

        // Save is disabled until loading ends, so a click always finds an OptionsAdapter to cast
        // in the save task.
        contentView.setLoaded(false);
		saveButton.setEnabled(false);

		new DriverApiAsyncTask<OrderOption[]>(getBaseActivity().getDriverApi()) {
			@Override
			protected OrderOption[] doInBackground(Object... params) {
				return OptionsFragment.this.getDriverApi().getOptions();
			}

			@Override
			protected void onPostExecute(OrderOption[] orderOptions) {
				super.onPostExecute(orderOptions);
                // The fragment may have been detached while the request ran, so the UI is only
                // touched when it is still added.
                if (isAdded()) {
                    // A null list is treated as no connection: the screen is closed and a toast is
                    // shown.
                    if (orderOptions == null) {
                        getActivity().onBackPressed();
                        getBaseActivity().showToast(R.string.no_internet_error);
                    } else {
                        contentView.setLoaded(true);
                        saveButton.setEnabled(true);
                        optionsList.setAdapter(new OptionsAdapter(getActivity(), orderOptions));
                    }
                }
			}
		}.execute();

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getBaseActivity().showProgressDialog(R.string.data_sending);
				new DriverApiAsyncTask<Integer>(getBaseActivity().getDriverApi()) {
					@Override
					protected Integer doInBackground(Object... params) {
						// Sends the options as held by the adapter, which carries the user's edits
						// in the list.
						return api.saveOptions(((OptionsAdapter) optionsList.getAdapter()).getOptions());
					}

					@Override
					protected void onPostExecute(Integer result) {
						super.onPostExecute(result);
                        if (isAdded()) {
                            getBaseActivity().hideProgressDialog();
                            // Only 0 counts as success and closes the screen; any other value
                            // shows a generic error and keeps it open.
                            if (result == 0) {
                                getBaseActivity().showToast(R.string.settings_saved);
                                getActivity().onBackPressed();
                            } else {
                                getBaseActivity().showToast(R.string.error);
                            }
                        }
					}
				}.execute();
			}
		});

		return contentView;
	}

}
