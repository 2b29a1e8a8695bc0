/*
 * Drives the driver's screens for the order the base application is currently processing. The
 * primary fragment steps through new order, moving to client, on place and with passenger, plus
 * city-ride and paused states, and a map sits in the secondary pane when the layout has one.
 * onCreate picks the first screen from the stored status string, and next() advances one step each
 * time the current fragment reports it is done, writing the new status to the application and the
 * map. The option buttons (staying, city ride, wrecked, cancel) send a status change through
 * UpdateOrderStatusAsyncTask and change local state only in its result handler. A client
 * cancellation arrives as an ordered broadcast while the activity is resumed, or is found in the
 * stored status on resume, and in both cases a blocking dialog clears the order.
 */
package com.jalberix.android.driver.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.jalberix.android.driver.R;
import com.jalberix.android.driver.asynctasks.UpdateOrderStatusAsyncTask;
import com.jalberix.android.driver.asynctasks.callbacks.ResultHandler;
import com.jalberix.android.driver.entities.OrderStatus;
import com.jalberix.android.driver.entities.OrderToDriver;
import com.jalberix.android.driver.enums.Status;
import com.jalberix.android.driver.fragments.MapFragment;
import com.jalberix.android.driver.fragments.MovingToClientFragment;
import com.jalberix.android.driver.fragments.NewOrderFragment;
import com.jalberix.android.driver.fragments.OnPlaceFragment;
import com.jalberix.android.driver.fragments.OrderProcessingFragment;
import com.jalberix.android.driver.fragments.RideInfoDialog;
import com.jalberix.android.driver.fragments.StayingDialog;
import com.jalberix.android.driver.fragments.WithClientCityRideFragment;
import com.jalberix.android.driver.fragments.WithClientCityRidePhoneFragment;
import com.jalberix.android.driver.fragments.WithClientCityRideTabletFragment;
import com.jalberix.android.driver.fragments.WithClientFragment;
import com.jalberix.android.driver.interfaces.StatusListener;
import com.jalberix.android.driver.services.LoadBalanceAndRatingService;
import com.jalberix.android.driver.services.LoadTodayIncomeService;
import com.jalberix.android.driver.utils.CancellationsHelper;
import com.jalberix.android.driver.utils.DateUtils;
import com.jalberix.android.driver.utils.FeatureUtils;
import com.jalberix.android.driver.utils.Log;
import com.jalberix.android.driver.utils.StatusHelper;
import com.jalberix.android.driver.utils.TextUtils;
import com.jalberix.android.driver.utils.alertdialog.AlertDialogCompat;

public class OrderProcessingActivity extends TwoFragmentsActivity implements StayingDialog.IStayingDialogCallback,
		RideInfoDialog.IRideInfoDialogCallback, StatusListener {
	/**
	 * Holds one of the FRAGMENT_ ids below; it is set only in onCreate and only read for the log
	 * line in next().
	 */
	private int currentFragment;

	/**
	 * Action of the ordered broadcast that reports a client cancellation;
	 * orderCancellationReceiver consumes it while this activity is resumed.
	 */
	public static final String ORDER_CANCELLATION_EVENT = "order_cancelled";

	private static final String TAG = "OrderProcessingActivity";

	/**
	 * Values for currentFragment; both paused statuses share FRAGMENT_PAUSED.
	 */
	private static final int FRAGMENT_NEW_ORDER = 0;
	private static final int FRAGMENT_MOVING_TO_CLIENT = 1;
	private static final int FRAGMENT_ON_PLACE = 2;
	private static final int FRAGMENT_WITH_CLIENT = 3;
	private static final int FRAGMENT_CITY_RIDE = 4;
	private static final int FRAGMENT_PAUSED = 5;

	private static final String TAG_RIDE_INFO = "rideInfo";

	/**
	 * A non-null value means the cancellation dialog is showing, which stops onResume and the
	 * receiver from opening a second one; it is reset when OK is pressed or a new order arrives.
	 */
	private AlertDialogCompat orderCancelledAlertDialog = null;
	private AlertDialogCompat optionsAlertDialog = null;
	private long startStayingTimerTime;

	@Override
	public int getLayoutResourceId() {
		return R.layout.activity_two_fragments;
	}

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a processing order there is nothing to show, so this is the only branch that
		// returns before the fragments are set up.
		OrderToDriver orderToDriver = getBaseApplication().getProcessingOrder();
		if (orderToDriver == null) {
			Log.i(TAG, "Order = null, finishing activity");
			finish();
			return;
		}

		// The map goes into the secondary pane only on layouts that have one; updateMapFragment
		// and onAddressClicked check the same condition before casting the secondary fragment.
		if (isSupportsSecondaryFragment()) {
			Log.i(TAG, "Second fragment is supported, adding map");
			setSecondaryFragment(new MapFragment());
		}

		String orderStatus = getBaseApplication().getProcessingOrderStatus();
		Log.i(TAG, "orderStatus == " + orderStatus);

		// The stored status picks the first screen, so a recreated activity resumes where the
		// order stands; for example "ON_PLACE" gives OnPlaceFragment with currentFragment 2. Both
		// paused variants reuse the city-ride screen and then reopen the staying timer.
		if (orderStatus == null) {
			Log.i(TAG, "orderStatus = null, finishing activity");
			finish();
		} else if ("UNCONFIRMED".equals(orderStatus)) {
			currentFragment = FRAGMENT_NEW_ORDER;
			setPrimaryFragment(new NewOrderFragment(), false);
		} else if ("MOVING_TO_CLIENT".equals(orderStatus)) {
			currentFragment = FRAGMENT_MOVING_TO_CLIENT;
			setPrimaryFragment(new MovingToClientFragment(), false);
		} else if ("ON_PLACE".equals(orderStatus)) {
			currentFragment = FRAGMENT_ON_PLACE;
			setPrimaryFragment(new OnPlaceFragment(), false);
		} else if ("WITH_PASSENGER".equals(orderStatus)) {
			currentFragment = FRAGMENT_WITH_CLIENT;
			setPrimaryFragment(new WithClientFragment(), false);
		} else if ("CITY_RIDE".equals(orderStatus)) {
			currentFragment = FRAGMENT_CITY_RIDE;
			setPrimaryFragment(getCityRideFragment(), false);
		} else if ("PAUSED".equals(orderStatus) || "PAUSED_FROM_WITH_PASSENGER".equals(orderStatus)) {
			currentFragment = FRAGMENT_PAUSED;
			setPrimaryFragment(getCityRideFragment(), false);
			// staying() stores the server's pause start here and go() resets it to 0, so a value
			// of 0 or less means no pause start is on record.
			long time = getBaseApplication().getCacheUtils().loadStayingTime();
			if (time <= 0) { // no stored staying time, start from now
				time = DateUtils.getCurrentServerTimeMillis();
			}
			// After a rotation the timer dialog is back already.
			if (getSupportFragmentManager().findFragmentByTag("staying_timer") == null) {
				showStayingTimerDialog(time);
			}
		} else {
			Log.e(TAG, "Unknown status: " + orderStatus);
			finish();
		}

		// This also runs on the finish() branches above, since only the null-order case returns
		// early.
		CancellationsHelper.getInstance(getBaseApplication()).load();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new order replaces whatever is shown: the old order's cancellation, options and
		// ride-info dialogs are removed first so none of them stays on screen over the new order.
		if (intent.getBooleanExtra("new_order", false)) {
			if (orderCancelledAlertDialog != null) {
				orderCancelledAlertDialog.dismiss();
				orderCancelledAlertDialog = null;
			}
			if (optionsAlertDialog != null) {
				optionsAlertDialog.dismiss();
			}
			Fragment rideInfoFragment = getSupportFragmentManager().findFragmentByTag(TAG_RIDE_INFO);
			if (rideInfoFragment != null) {
				getSupportFragmentManager().beginTransaction().remove(rideInfoFragment).commit();
			}
			setPrimaryFragment(new NewOrderFragment(), false);
		}
	}

	/**
	 * Builds a fresh tablet or phone variant on each call; both share the
	 * WithClientCityRideFragment type.
	 */
	private WithClientCityRideFragment getCityRideFragment() {
		return isTablet() ? new WithClientCityRideTabletFragment() : new WithClientCityRidePhoneFragment();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With priority 1 and abortBroadcast() in the receiver, this activity takes the
		// cancellation broadcast while resumed and stops it from reaching lower-priority
		// receivers.
		IntentFilter ifilter = new IntentFilter(ORDER_CANCELLATION_EVENT);
		ifilter.setPriority(1);
		registerReceiver(orderCancellationReceiver, ifilter);

		StatusHelper.getInstance(getBaseApplication()).registerStatusListener(this);

		// Covers a cancellation that arrived while the receiver was unregistered: the stored
		// status shows it, and the null check keeps it to one dialog.
		if ("CANCELLED_BY_CLIENT".equals(getBaseApplication().getProcessingOrderStatus()) && orderCancelledAlertDialog == null) {
			showOrderCancelledDialog();
		}
	}

	@Override
	protected void onPause() {
		// Pairs with the registration in onResume; any exception from unregistering is swallowed,
		// so the rest of onPause still runs.
		try {
			unregisterReceiver(orderCancellationReceiver);
		} catch(Exception e) {}
		super.onPause();
		// Undoes the registration in onResume, so status callbacks reach this activity only while
		// it is in the foreground.
		StatusHelper.getInstance(getBaseApplication()).unregisterStatusListener(this);
	}

	/**
	 * The map replaces the order screen in the primary pane; onBackPressed lets back act only
	 * while this map is the primary fragment.
	 */
	public void onMapClicked(Fragment whereFragment) {
		setPrimaryFragment(new MapFragment(), true);
	}

	/**
	 * The fragment passed in, not currentFragment, decides the step, and each step sets the status
	 * before telling the map. The last step reads the order id before clearing the order, because
	 * the ride-info dialog still needs it.
	 */
	public void next(Fragment fragment) {
		Log.i(TAG, "Changing fragment with current fragment_id = " + currentFragment);

		if (fragment instanceof NewOrderFragment) {
			setPrimaryFragment(new MovingToClientFragment(), false);
			getBaseApplication().setProcessingOrderStatus("MOVING_TO_CLIENT");
			updateMapFragment("MOVING_TO_CLIENT");
		} else if (fragment instanceof MovingToClientFragment) {
			setPrimaryFragment(new OnPlaceFragment(), false);
			getBaseApplication().setProcessingOrderStatus("ON_PLACE");
			updateMapFragment("ON_PLACE");
		} else if (fragment instanceof OnPlaceFragment) {
			setPrimaryFragment(new WithClientFragment(), false);
			getBaseApplication().setProcessingOrderStatus("WITH_PASSENGER");
			updateMapFragment("WITH_PASSENGER");
		} else if (fragment instanceof WithClientFragment) {
			Log.i(TAG, "Finishing order processing");
            int orderId = getBaseApplication().getProcessingOrder().getId();
			getBaseApplication().setProcessingOrder(null, false);
			LoadTodayIncomeService.load(this);
			LoadBalanceAndRatingService.load(this);
            showRideInfoDialog(orderId);
		} else {
			Log.e(TAG, "Unknown transition from " + fragment.toString());
		}
	}

    /**
     * Tagged TAG_RIDE_INFO so that onNewIntent can find the dialog and remove it when a new order
     * arrives.
     */
    private void showRideInfoDialog (int orderId) {
        RideInfoDialog rideInfoDialog = new RideInfoDialog();
        Bundle args = new Bundle();
        args.putInt("orderId", orderId);
        rideInfoDialog.setArguments(args);
        rideInfoDialog.show(getSupportFragmentManager(), TAG_RIDE_INFO);
    }

	/**
	 * Cancelling needs the confirmation dialog first; only a result of 0 or more clears the order,
	 * while null or a negative value shows an error toast and keeps the order.
	 */
	public void cancel(View v) {
		dismissOptions();
		showCancellationDialog(new Runnable() {

			@Override
			public void run() {
				UpdateOrderStatusAsyncTask task = new UpdateOrderStatusAsyncTask(getDriverApi(), new ResultHandler<Long>() {

					@Override
					public void onResult(Long result) {
						hideProgressDialog();
						if (result != null && result >= 0) {
							getBaseApplication().setProcessingOrder(null, true);
						} else {
							showToast(R.string.error_while_data_transfering);
						}
					}
				}, OrderStatus.CANCELED_BY_DRIVER);

				executeTaskIfInternetEnabled(task, true);
			}
		});

	}

	/**
	 * A progress dialog covers the CancellationsHelper lookup. Its count fills the n_possibilities
	 * plural in the message, so 3 yields the quantity string for 3. The runnable runs only after
	 * Yes dismisses the dialog; No only closes it, and a network error shows a toast instead.
	 */
	public void showCancellationDialog(final Runnable onCancelRunnable) {
		showProgressDialog(R.string.loading);
		CancellationsHelper.getInstance(getBaseApplication()).get(new CancellationsHelper.Callback() {

			@Override
			public void onResult(Integer result) {
				hideProgressDialog();
				final AlertDialogCompat.Builder builder = new AlertDialogCompat.Builder();
				final AlertDialogCompat dlg = builder.setTitle(R.string.order_cancellation)
						.setMessage(String.format(getString(R.string.pattern_order_cancellation_message), TextUtils.getQuantityString(OrderProcessingActivity.this, R.plurals.n_possibilities, result.intValue())))
						.setPositiveButton(R.string.button_yes, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								builder.getDialog().dismiss();
								onCancelRunnable.run();
							}
						})
						.setNegativeButton(R.string.button_no, null).create();
				dlg.show(getSupportFragmentManager(), "cancel");
			}

			@Override
			public void onNetworkError() {
				hideProgressDialog();
				showToast(R.string.no_connection);
			}
		});
	}

	/**
	 * Shows the order's features in a simple OK dialog; when the order has none, the text view
	 * keeps whatever the inflated layout holds.
	 */
	public void features(View v) {
		final AlertDialogCompat.Builder builder = new AlertDialogCompat.Builder();
		TextView featuresTextView = (TextView) getLayoutInflater().inflate(R.layout.dialog_order_features, null);
		OrderToDriver order = getBaseApplication().getProcessingOrder();
		if (order.getFeatures() != null && order.getFeatures().length > 0) {
			TextUtils.setText(featuresTextView, FeatureUtils.getFeatures(getBaseApplication(), order.getFeatures()));
		}
		builder.setContentView(featuresTextView).setPositiveButton(R.string.button_ok, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.getDialog().dismiss();
			}
		}).setTitle(R.string.additionally);
		builder.create().show(getSupportFragmentManager(), "featuresDialog");
	}


	/**
	 * The cast relies on onCreate having put a MapFragment into the secondary pane whenever that
	 * pane exists; on single-pane layouts the status change is not passed on.
	 */
	private void updateMapFragment(String status) {
		if (isSupportsSecondaryFragment()) {
			MapFragment mapFragment = (MapFragment) getSecondaryFragment();
			mapFragment.updateOrderStatus(status);
		}
	}

	/**
	 * Centres the side map on the tapped address; on single-pane layouts the tap has no effect.
	 */
	public void onAddressClicked(int addressPosition) {
		if (isSupportsSecondaryFragment()) {
			MapFragment mapFragment = (MapFragment) getSecondaryFragment();
			mapFragment.centerMapOn(addressPosition);
		}
	}

	@Override
	public void onBackPressed() {
		// back only leaves the map; the order screens themselves are not left this way
		if (getPrimaryFragment() instanceof MapFragment) {
			super.onBackPressed();
			// After the map is popped, the cached primaryFragment field is read again from the
			// container so that getPrimaryFragment matches what is on screen.
			primaryFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container1);
		} 
	}

	/**
	 * Registered only between onResume and onPause; a cancellation outside that window is caught
	 * by the status check in onResume.
	 */
	private BroadcastReceiver orderCancellationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			abortBroadcast();
            if (orderCancelledAlertDialog == null) {
            	showOrderCancelledDialog();
            }
		}
	};

	/**
	 * The dialog cannot be cancelled, so the driver must press OK, which clears the flag and the
	 * processing order.
	 */
	public void showOrderCancelledDialog() {
		AlertDialogCompat.Builder builder = new AlertDialogCompat.Builder();
		builder.setCancelable(false);
		builder.setMessage(R.string.order_cancelled_by_client);
		builder.setTitle(R.string.order_is_cancelled);
		builder.setPositiveButton(R.string.button_ok, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				orderCancelledAlertDialog = null;
				getBaseApplication().setProcessingOrder(null, true);
			}
		});
		orderCancelledAlertDialog = builder.create();
		orderCancelledAlertDialog.show(getSupportFragmentManager(), "OrderCancelled");
	}

	public long getStartStayingTimerTime () {
		return startStayingTimerTime;
	}

	public void setStartStayingTimerTime (long time) {
		startStayingTimerTime = time;
	}

	/**
	 * The "staying_timer" tag is what onCreate looks for to avoid a second timer after rotation;
	 * start_time carries the pause start in server time.
	 */
	public void showStayingTimerDialog (long startTime) {
		DialogFragment df = new StayingDialog();
		Bundle args = new Bundle();
		args.putLong("start_time", startTime);
		df.setArguments(args);
		df.show(getSupportFragmentManager(), "staying_timer");
	}

	/**
	 * City rides get their own options layout; the dialog is kept so that dismissOptions can close
	 * it when an option is picked.
	 */
	public void showOptionsDialog () {
		boolean isCityRide = "CITY_RIDE".equals(getBaseApplication().getProcessingOrderStatus());
		optionsAlertDialog = new AlertDialogCompat.Builder()
				.setContentView(getLayoutInflater().inflate(isCityRide ? R.layout.options_city_ride : R.layout.options, null))
				.setCancelable(true)
				.adjustToWindow()
				.create();
		optionsAlertDialog.show(getSupportFragmentManager(), "options");
	}

	/**
	 * Pauses the order. A CITY_RIDE status sends PAUSED_CITY_RIDE and any other status sends
	 * PAUSED_SIMPLE. Only a positive result counts: it is stored as the pause start, the local
	 * status becomes "PAUSED" or "PAUSED_FROM_WITH_PASSENGER" to match the branches in onCreate,
	 * and the timer opens. Any other result only hides the progress dialog.
	 */
	public void staying (View v) {
		dismissOptions();
		
		String status = getBaseApplication().getProcessingOrderStatus();
		final OrderStatus orderStatus =
				"CITY_RIDE".equals(status) ? OrderStatus.PAUSED_CITY_RIDE : OrderStatus.PAUSED_SIMPLE;
				
		UpdateOrderStatusAsyncTask task = new UpdateOrderStatusAsyncTask(getDriverApi(), new ResultHandler<Long>() {

			@Override
			public void onResult(Long result) {
				hideProgressDialog();
				if (result != null && result > 0) {
					getBaseApplication().getCacheUtils().storeStayingTime(result);
					String fixedStatus = orderStatus == OrderStatus.PAUSED_CITY_RIDE
							? "PAUSED" : "PAUSED_FROM_WITH_PASSENGER";
					getBaseApplication().setProcessingOrderStatus(fixedStatus);
					showStayingTimerDialog(result);
				}
			}

		}, orderStatus);
		executeTaskIfInternetEnabled(task, true);
	}

	private void dismissOptions () {
		if (optionsAlertDialog != null) {
			optionsAlertDialog.dismiss();
			optionsAlertDialog = null;
		}
	}

	public void call_hotline(View v) {
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		String phoneNumber = "0800000000";
		callIntent.setData(Uri.parse("tel:"+phoneNumber));
		startActivity(callIntent);
	}

	/**
	 * Switches to a city ride; only a positive server result updates the status, the map and the
	 * primary screen, in that order.
	 */
	public void cityRide (View v) {
		dismissOptions();
		UpdateOrderStatusAsyncTask task = new UpdateOrderStatusAsyncTask(getDriverApi(), new ResultHandler<Long>() {

			@Override
			public void onResult(Long result) {
				hideProgressDialog();
				if (result != null && result > 0) {
					getBaseApplication().setProcessingOrderStatus("CITY_RIDE");
					updateMapFragment("CITY_RIDE");
					setPrimaryFragment(getCityRideFragment(), false);
				}
			}

		}, OrderStatus.CITY_RIDE);
		executeTaskIfInternetEnabled(task, true);
	}

	/**
	 * Reports a breakdown after a Yes confirmation, with the same result handling as cancel: a
	 * result of 0 or more clears the order, otherwise an error toast.
	 */
	public void wrecked (View v) {
		dismissOptions();
		final AlertDialogCompat.Builder builder = new AlertDialogCompat.Builder();
		builder.setTitle(R.string.did_you_really_wrecked).setMessage(R.string.order_will_be_cancelled_wrecked)
				.setPositiveButton(R.string.button_yes, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						builder.getDialog().dismiss();
						UpdateOrderStatusAsyncTask task = new UpdateOrderStatusAsyncTask(getDriverApi(), new ResultHandler<Long>() {

							@Override
							public void onResult(Long result) {
								hideProgressDialog();
								if (result != null && result >= 0) {
									getBaseApplication().setProcessingOrder(null, true);
								} else {
									showToast(R.string.error_while_data_transfering);
								}
							}
						}, OrderStatus.DRIVER_BROKEN);

						executeTaskIfInternetEnabled(task, true);
					}
				}).setNegativeButton(R.string.button_no, null).create().show(getSupportFragmentManager(), "wrecked");
	}

	/**
	 * Ends a pause. "PAUSED" returns to CITY_RIDE, while any other status, including
	 * "PAUSED_FROM_WITH_PASSENGER", returns to WITH_PASSENGER. On a result of 0 or more the stored
	 * pause start is reset to 0 so onCreate won't reopen the timer, and the result becomes the new
	 * price, so 350 sets the price to 350 in the stored order and on the current screen.
	 */
	@Override
	public void go(final DialogFragment dialogFragment) {
		String status = getBaseApplication().getProcessingOrderStatus();
		final OrderStatus orderStatus = "PAUSED".equals(status) ? OrderStatus.CITY_RIDE : OrderStatus.WITH_PASSENGER;
    	UpdateOrderStatusAsyncTask task = new UpdateOrderStatusAsyncTask(getDriverApi(), new ResultHandler<Long>() {

			@Override
			public void onResult(Long result) {
				hideProgressDialog();
				if (result != null && result >= 0) {
					getBaseApplication().getCacheUtils().storeStayingTime(0L);
					dialogFragment.dismiss();
					String fixedStatus = orderStatus == OrderStatus.CITY_RIDE ? "CITY_RIDE" : "WITH_PASSENGER";
					OrderToDriver order = getBaseApplication().getProcessingOrder();
					order.setStatus(fixedStatus);
					order.setPrice(result.intValue());
					getBaseApplication().setProcessingOrder(order, false);
					OrderProcessingFragment fragment = (OrderProcessingFragment) getPrimaryFragment();
					if (fragment != null) {
						fragment.setPrice(order.getPrice());
					}
				}
			}

    	}, orderStatus);
    	executeTaskIfInternetEnabled(task, true);
    }

	/**
	 * Closing the dialog also drops the processing order.
	 */
	@Override
	public void close(DialogFragment dialogFragment) {
		dialogFragment.dismiss();
		getBaseApplication().setProcessingOrder(null, true);
	}

	@Override
	public void onStatusChanged(Status newStatus) {
	}

	/**
	 * Only a lost connection is handled here; getting the connection back does nothing in this
	 * method.
	 */
	@Override
	public void networkConnectionChanged(boolean hasNetwork) {
		if (!hasNetwork) {
			showNoConnectionDialog();
		}
	}

}
