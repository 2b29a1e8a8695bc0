/*
 * Shows the driver's profile. onCreateView binds the views, routes three buttons to the host's
 * ProfileCallback, puts the layout into its loading state and starts a GetProfileAsyncTask. When
 * the task returns a profile, fillInfo fills the views and ends the loading state. A null profile
 * shows an error toast and finishes the activity, and a result that arrives after the fragment is
 * removed is ignored. The bonus figure is read from the application's cached balance, not from the
 * fetched profile.
 */
package com.jalberix.android.driver.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.jalberix.android.driver.R;
import com.jalberix.android.driver.asynctasks.GetProfileAsyncTask;
import com.jalberix.android.driver.asynctasks.callbacks.ProfileResultHandler;
import com.jalberix.android.driver.base.BaseFragment;
import com.jalberix.android.driver.entities.Profile;
import com.jalberix.android.driver.interfaces.ProfileCallback;
import com.jalberix.android.driver.network.DriverApiUrl;
import com.jalberix.android.driver.utils.TextUtils;
import com.jalberix.android.driver.views.loadable.LoadableRelativeLayout;

public class ProfileFragment extends BaseFragment
{
	private LoadableRelativeLayout	loadableRelativeLayout;
	private ImageView				driverPhotoImageView;
	private TextView				carNumberTextView;
	private TextView				carModelTextView;
	private TextView				driverNameTextView;
	private TextView				driverPhoneTextView;
	private TextView				driverAccountTextView;
	private TextView				bonusesTextView;
	private RatingBar				ratingBar;

	private ProfileCallback			callback;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		// The host must implement ProfileCallback, or attaching throws ClassCastException. The
		// reference is cleared on detach, so a click after that does nothing.
		callback = (ProfileCallback)activity;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		callback = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_profile, container, false);

		loadableRelativeLayout = (LoadableRelativeLayout)view.findViewById(R.id.lrl);
		driverPhotoImageView = (ImageView)view.findViewById(R.id.driver_photo);
		carModelTextView = (TextView)view.findViewById(R.id.car_model);
		carNumberTextView = (TextView)view.findViewById(R.id.car_number);
		driverNameTextView = (TextView)view.findViewById(R.id.name);
		driverPhoneTextView = (TextView)view.findViewById(R.id.phone);
		driverAccountTextView = (TextView)view.findViewById(R.id.account_id);
		bonusesTextView = (TextView)view.findViewById(R.id.bonuses_account);
		ratingBar = (RatingBar)view.findViewById(R.id.rating);

		view.findViewById(R.id.change_password).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (callback != null)
					callback.onChangePasswordClicked();
			}
		});
		view.findViewById(R.id.options).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (callback != null)
					callback.onOptionsClicked();
			}
		});
		
		view.findViewById(R.id.withdraw).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (callback != null)
					callback.onWithdrawClicked();
			}
		});

		// The layout stays in its loading state until fillInfo receives a profile.
		loadableRelativeLayout.setLoaded(false);
		asyncGetProfile();
		return view;
	}

	public void asyncGetProfile()
	{
		// Each call starts a new task, and nothing here cancels an earlier one.
		new GetProfileAsyncTask(getDriverApi(), new ProfileResultHandler()
		{
			@Override
			public void onResult(Profile profile)
			{
				// The task can finish after the fragment is removed. Returning here avoids using
				// the activity or resources from a detached fragment.
				if (isAdded() == false)
					return;

				if (profile == null)
				{
					getBaseActivity().showToast(R.string.error);
					getBaseActivity().finish();
				}
				else
					fillInfo(profile);
			}
		}).execute();
	}

	public void fillInfo(Profile info)
	{
		carModelTextView.setText(info.getCarModelMark());
		carNumberTextView.setText(info.getCarNumber());
		driverNameTextView.setText(info.getName() + " " + info.getLastName());
		driverPhoneTextView.setText(TextUtils.formatPhone(info.getPhone()));
		driverAccountTextView.setText(info.getAccount());

		// The cached balance is rounded to a whole number before the currency string is appended,
		// so 12.6 shows as "13 " followed by that string.
		bonusesTextView.setText(Math.round(getBaseApplication().getCacheUtils().loadBalanceAndRating().getBalance()) + " " + getString(R.string.hrn));
		ratingBar.setRating(info.getRating());
		loadableRelativeLayout.setLoaded(true);
		
		// ImageLoader must be initialised before displayImage is called, so the default
		// configuration is set up here, before the download.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getActivity()));
		downloadImage(info.getDriverPhotoUrl(), driverPhotoImageView);
	}

    private void downloadImage(String relativeUrl, ImageView imageView) {
        // A null or empty URL leaves the image view as the layout defines it. Otherwise the
        // relative path is resolved to a full URL, and the image is cached in memory and on disk.
        if (!android.text.TextUtils.isEmpty(relativeUrl)) {
			ImageLoader.getInstance().displayImage(DriverApiUrl.resolvePhotoUrl(relativeUrl), imageView,
                    new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build());
		}
    }
}
