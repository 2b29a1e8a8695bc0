/*
 * Shows a ride summary in a dialog that has no title and cannot be cancelled. onCreateView starts
 * a GetRideInfoAsyncTask for the order id found in the arguments and keeps the layout in its
 * loading state until the reply arrives, then update fills the fields. The close button does not
 * dismiss the dialog itself: it hands the dialog to the host through IRideInfoDialogCallback.
 */
package com.jalberix.android.driver.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.jalberix.android.driver.R;
import com.jalberix.android.driver.asynctasks.GetRideInfoAsyncTask;
import com.jalberix.android.driver.asynctasks.callbacks.ResultHandler;
import com.jalberix.android.driver.base.BaseDialogFragment;
import com.jalberix.android.driver.entities.RideInfoForDriver;
import com.jalberix.android.driver.utils.DateUtils;
import com.jalberix.android.driver.views.loadable.LoadableRelativeLayout;

public class RideInfoDialog extends BaseDialogFragment
{	
	private TextView					distanceTextView;	
	private TextView					priceTextView;
	private TextView					cashlessTextView;
	private View						cashlessRow;
	private TextView					timeTextView;
	private TextView					priceDistanceTextView;
	private TextView					priceStayingTextView;
	
	private IRideInfoDialogCallback		callback;

	/**
	 * Argument key for the order id. getOrderId reads it with getInt, which yields 0 when the key
	 * is absent.
	 */
	public static final String			ORDER_ID			= "orderId";

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		// The host must implement IRideInfoDialogCallback, or attaching throws ClassCastException.
		// The reference is cleared on detach, so a later tap on close does nothing.
		callback = (IRideInfoDialogCallback)activity;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();

		callback = null;
	}

	private LoadableRelativeLayout		loadableRelativeLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawableResource(R.drawable.shape_transparent);
		// With cancelling disabled, the back key does not close the dialog, so the close button is
		// the way out.
		setCancelable(false);

		View view = inflater.inflate(R.layout.ride_info, container);

		distanceTextView = (TextView)view.findViewById(R.id.distance);
		priceTextView = (TextView)view.findViewById(R.id.price);
		cashlessTextView = (TextView)view.findViewById(R.id.cashless);
		cashlessRow = view.findViewById(R.id.cashless_row);
		timeTextView = (TextView)view.findViewById(R.id.time);
		priceDistanceTextView = (TextView)view.findViewById(R.id.price_distance);
		priceStayingTextView = (TextView)view.findViewById(R.id.price_time);
		

		loadableRelativeLayout = (LoadableRelativeLayout)view.findViewById(R.id.lrl);
		loadableRelativeLayout.setLoaded(false);

		view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (callback != null)
					callback.close(RideInfoDialog.this);
			}
		});

		new GetRideInfoAsyncTask(getDriverApi(), new ResultHandler<RideInfoForDriver>()
		{
			@Override public void onResult(RideInfoForDriver rideInfoForDriver)
			{
				// The loading state ends even when the request fails. In that case the fields keep
				// their layout defaults. A dialog closed meanwhile shows nothing.
				loadableRelativeLayout.setLoaded(true);
				if (rideInfoForDriver != null && isAdded())
					update(rideInfoForDriver);
			}
		}, getOrderId()).execute();

		return view;
	}

	private void update(RideInfoForDriver rideInfoForDriver)
	{
		int cashless = rideInfoForDriver.getCashless();
		// The price field shows the total minus the cashless part. For example, a price of 200
		// with 50 cashless shows 150 and makes the cashless row show 50.
		priceTextView.setText(String.format(getString(R.string.n_hrn), rideInfoForDriver.getPrice() - cashless));
		if (cashless > 0)
		{
			cashlessRow.setVisibility(View.VISIBLE);
			cashlessTextView.setText(String.format(getString(R.string.n_hrn), cashless));
		}
		else
			cashlessRow.setVisibility(View.GONE);
		distanceTextView.setText(String.format(getString(R.string.f_km), rideInfoForDriver.getDistance()));
		// Staying time arrives in seconds and is formatted by DateUtils.
		timeTextView.setText(DateUtils.formatSecondsToSecondsAndMinutes(rideInfoForDriver.getStayingTime()));
		priceDistanceTextView.setText(String.format(getString(R.string.f_hrn), rideInfoForDriver.getPriceDistance()));
		priceStayingTextView.setText(String.format(getString(R.string.f_hrn), rideInfoForDriver.getPriceStaying()));
	}

	private int getOrderId()
	{
		// getArguments must not be null, so the dialog needs an arguments bundle before it is
		// shown.
		return getArguments().getInt(ORDER_ID);
	}

	public interface IRideInfoDialogCallback
	{
		/**
		 * Implemented by the host activity, which decides how to dismiss the given dialog.
		 */
		void close(DialogFragment dialogFragment);
	}
}
