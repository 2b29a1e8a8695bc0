/*
 * Base screen for one stage of processing the order that the application holds; each subclass
 * supplies the layout id and the async task that advances the order. onCreateView looks up
 * whichever views the layout contains, wires the buttons that exist to the hosting
 * OrderProcessingActivity, and fills the screen from getBaseApplication().getProcessingOrder(),
 * finishing the activity when there is no order. Tapping next passes getAsyncTask() to the
 * activity, and the handler from getResultHandler() hides the progress dialog and, on a
 * non-negative result, calls processSuccessStatusUpdate, which asks the activity to move to the
 * next stage. The price, cash and cashless captions are redrawn on every resume from values stored
 * on the shared order object.
 */
package com.jalberix.android.driver.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalberix.android.driver.R;
import com.jalberix.android.driver.activities.OrderProcessingActivity;
import com.jalberix.android.driver.asynctasks.basic.DriverApiAbstractResultAsyncTask;
import com.jalberix.android.driver.asynctasks.callbacks.ResultHandler;
import com.jalberix.android.driver.base.BaseApplication;
import com.jalberix.android.driver.base.BaseFragment;
import com.jalberix.android.driver.entities.OrderToDriver;
import com.jalberix.android.driver.utils.DateUtils;
import com.jalberix.android.driver.utils.FeatureUtils;
import com.jalberix.android.driver.utils.Log;
import com.jalberix.android.driver.utils.TextUtils;
import com.jalberix.android.driver.views.TimerTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class OrderProcessingFragment extends BaseFragment
{
	private static final String TAG = "OrderProcessingFragment";

	protected TimerTextView				timerTextView;
	protected TextView					timerLabelTextView;
	protected TextView					priceTextView;
	protected TextView					timeTextView;
	protected TextView					fromTextView;
	protected LinearLayout				toLinearLayout;
	protected TextView					commentTextView;
	protected TextView					featuresTextView;
	protected TextView					distanceTextView;	
	private TextView					cashlessTextView;
	private TextView					cashTextView;
	private View						featuresBar;
	protected Button					mapButton;
	protected Button					nextButton;
	protected Button					cancelButton;
	protected Button					optionsButton;
	protected View						callButton;

	protected TextView					clientTextView;
	protected TextView					phoneTextView;
	protected OrderToDriver				orderToDriver;

	/**
	 * Called again on every tap of next, and its return value is handed straight to the activity.
	 */
	public abstract DriverApiAbstractResultAsyncTask<Long> getAsyncTask();

	/**
	 * Layout inflated by onCreateView. Any of the ids looked up may be missing from it, which is
	 * why the buttons and several views are null-checked before use.
	 */
	public abstract int getFragmentResourceId();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.i(TAG, "OnCreateView");
		View rootView = inflater.inflate(getFragmentResourceId(), container, false);

		timerTextView = (TimerTextView)rootView.findViewById(R.id.timer);
		timerLabelTextView = (TextView)rootView.findViewById(R.id.label_timer);
		timeTextView = (TextView)rootView.findViewById(R.id.time);
		priceTextView = (TextView)rootView.findViewById(R.id.price);
		fromTextView = (TextView)rootView.findViewById(R.id.from);
		toLinearLayout = (LinearLayout)rootView.findViewById(R.id.to);
		clientTextView = (TextView)rootView.findViewById(R.id.client);
		phoneTextView = (TextView)rootView.findViewById(R.id.phone);
		commentTextView = (TextView)rootView.findViewById(R.id.comment);
		mapButton = (Button)rootView.findViewById(R.id.map);
		callButton = rootView.findViewById(R.id.call);
		cancelButton = (Button)rootView.findViewById(R.id.cancel);
		nextButton = (Button)rootView.findViewById(R.id.next);
		optionsButton = (Button)rootView.findViewById(R.id.options);
		featuresBar = rootView.findViewById(R.id.features_bar);
		featuresTextView = (TextView)rootView.findViewById(R.id.features);
		distanceTextView = (TextView)rootView.findViewById(R.id.distance);
		cashlessTextView = (TextView)rootView.findViewById(R.id.cashless);
		cashTextView = (TextView)rootView.findViewById(R.id.cash);

		if (mapButton != null)
		{
			mapButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					getOrderProcessingActivity().onMapClicked(OrderProcessingFragment.this);
				}
			});

			// With a secondary fragment the map button is hidden, but its click listener is still
			// set.
			if (getOrderProcessingActivity().isSupportsSecondaryFragment() == true)
			{
				Log.i(TAG, "Hiding map");
				mapButton.setVisibility(View.GONE);
			}
		}

		if (nextButton != null)
		{
			nextButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					next(v);
				}
			});
		}

		if (optionsButton != null)
		{
			optionsButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					getBaseActivity().showOptionsDialog();
				}
			});
		}

		setupCallButton();

		if (cancelButton != null)
		{
			cancelButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					getOrderProcessingActivity().cancel(cancelButton);
				}
			});
		}

		// The order object is shared through the application. setPrice writes back into it, so
		// changes made here are visible to any later reader of the same object.
		orderToDriver = getBaseApplication().getProcessingOrder();

		if (orderToDriver == null)
		{
			Log.i(TAG, "orderToDriver == null");
			// The activity is finished, but the inflated view is still returned, with no order
			// data filled in.
			getActivity().finish();
		}
		else
		{
			setPrice(orderToDriver.getPrice());

			setDistance(orderToDriver.getDistance());
			
			// Path entry 0 fills the from field, and tapping that field reports index 0 to the
			// activity. formatAddress needs a non-null entry, and the path must have at least one
			// element.
			TextUtils.setText(fromTextView, formatAddress(orderToDriver.getPath()[0]));

			// Only the first word of the client name is shown, uppercased, so "ivan petrov"
			// becomes "IVAN". getClientName must not be null.
			String[] nameSplit = orderToDriver.getClientName().split(" ");
			if (nameSplit.length > 0)
				TextUtils.setText(clientTextView, nameSplit[0].toUpperCase(BaseApplication.LOCALE));

			String comment = orderToDriver.getComment();

			// The nameplate note goes on its own line after any existing comment, or stands alone
			// when the comment is null.
			if (orderToDriver.isNameplate() == true)
			{
				if (comment == null)
					comment = getString(R.string.meet_with_nameplate);
				else
					comment = comment + TextUtils.LINE_SEPARATOR + getString(R.string.meet_with_nameplate);
			}

			if (android.text.TextUtils.isEmpty(comment) == false)
				TextUtils.setText(commentTextView, comment);
			else
			{
				if (commentTextView != null)
					commentTextView.setVisibility(View.GONE);
			}

			TextUtils.setText(timeTextView, DateUtils.format_HH_MM(orderToDriver.getTime()));

			// A fixed placeholder text is shown when formatting yields null or an empty string.
			String formattedPhone = TextUtils.formatPhone(orderToDriver.getClientPhoneNum());
			TextUtils.setText(phoneTextView, android.text.TextUtils.isEmpty(formattedPhone) ? "Нет номера" : formattedPhone);

			if (toLinearLayout != null)
			{
				// This view is inflated on every call but is only added when the path has a single
				// entry, where it shows the bullet and the in-the-city text.
				TextView address = (TextView)inflater.inflate(R.layout.list_item_address, null);

				if (orderToDriver.getPath().length > 1)
				{
					// Every path entry after the first becomes its own clickable row. The final
					// copy of i lets each listener report its own position, so a path of three
					// gives rows reporting 1 and 2.
					for (int i = 1; i < orderToDriver.getPath().length; i++)
					{
						final int index = i;
						TextView addressTextView = (TextView)inflater.inflate(R.layout.list_item_address, null);

						if (addressTextView != null)
						{
							addressTextView.setText(formatAddress(orderToDriver.getPath()[i]));
							toLinearLayout.addView(addressTextView);
							
							addressTextView.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									getOrderProcessingActivity().onAddressClicked(index);
								}
							});
						}
					}
				}
				else if (address != null)
				{
					address.setText(getString(R.string.bullit) + " " + getString(R.string.str_in_the_city));
					toLinearLayout.addView(address);
				}
			}
			
			if (fromTextView != null)
			{
				fromTextView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						getOrderProcessingActivity().onAddressClicked(0);
					}
				});
			}

			boolean hasFeatures = orderToDriver.getFeatures() != null && orderToDriver.getFeatures().length > 0;
			if (featuresBar != null)
			{
				// The features bar appears only when the order has at least one feature and the
				// processing status is not "WITH_PASSENGER". Otherwise it is hidden.
				if (hasFeatures == true && "WITH_PASSENGER".equals(getBaseApplication().getProcessingOrderStatus()) == false)
				{
					TextUtils.setText(featuresTextView, FeatureUtils.getFeatures(getBaseApplication(), orderToDriver.getFeatures()));
					featuresBar.setVisibility(View.VISIBLE);
				}
				else
				{
					featuresBar.setVisibility(View.GONE);
				}
			}
		}
		return rootView;
	}

	
	
	// Uppercases the address parts and separates the suffix of the house number with a dash
	private String formatAddress(String address)
	{
		// Expects "a, b, house[, d]". For example, house "12a" gives "12-a", while "12/3" keeps
		// its slash. Strings with fewer than three parts get only the bullet and newline. address
		// must not be null.
		String[] parts = address.split(", ");
		if (parts.length >= 3)
		{
			address = parts[0].toUpperCase(BaseApplication.LOCALE) + ", " + parts[1].toUpperCase(BaseApplication.LOCALE);

			String house = parts[2];

			Pattern p = Pattern.compile("([0-9]+)");
			Matcher m = p.matcher(house);

			String houseDigits = "";

			if (m.find() == true)
				houseDigits = m.group();

			if (houseDigits.length() > 0)
			{
				// suffixLength is the length of the text after the first digit run. This assumes the digits
				// lead the house part: for "12a", suffixLength = 1 and suffix = "a".
				int suffixLength = house.length() - houseDigits.length();

				if (suffixLength < house.length())
				{
					String suffix = house.substring(house.length() - suffixLength);
					if (suffix != null && suffix.length() > 0 && suffix.startsWith("/") == false)
						suffix = "-" + suffix.toLowerCase(BaseApplication.LOCALE);

					address = address + ", " + houseDigits + suffix;
				}
				else
				{
					address = address + ", " + house;
				}
			}
			else
				address = address + ", " + house;

			// A fourth part is appended only when there are exactly four parts. With five or more,
			// everything after the house part is dropped.
			if (parts.length == 4)
				address = address + ", " + parts[3].toUpperCase(BaseApplication.LOCALE);
		}

		// The bullet prefix and trailing newline are added whether or not the address was
		// reformatted.
		return getString(R.string.bullit) + " " + address + "\n";
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// orderToDriver stays null when onCreateView found no order, and setPrice would
		// dereference it.
		if (orderToDriver != null)
			setPrice(orderToDriver.getPrice());
	}

	public void setPrice(int price)
	{
		// The price is stored on the shared order before redrawing, so updateTopBar reads the new
		// value.
		orderToDriver.setPrice(price);
		updateTopBar();
	}

	private void updateTopBar()
	{
		int total = orderToDriver.getPrice();
		int cashless = orderToDriver.getCashless();
		// Cash is the total minus cashless, clamped at zero. For example, total 150 and cashless
		// 200 show cash 0 and cashless 200, while total 150 and cashless 50 show cash 100.
		int cash = total - cashless;
		if (cash < 0)
			cash = 0;

		TextUtils.setText(priceTextView, String.format(getString(R.string.n_hrn), total));

		setCashText(cashTextView, R.string.cash, cash);
		setCashText(cashlessTextView, R.string.cashless, cashless);
	}

	private void setCashText(TextView textView, int caption, int money)
	{
		if (textView != null)
		{
			// A zero amount dims the caption to 0.3 alpha. Any nonzero amount gets full opacity,
			// but only a positive amount is appended as " - n", so a negative one shows the bare
			// caption.
			ViewCompat.setAlpha(textView, money == 0 ? 0.3f : 1f);
			String text = getString(caption);
			if (money > 0)
				text = text + " - " + money;
			textView.setText(text);
		}
	}

	protected void setDistance(float distance)
	{
		TextUtils.setText(distanceTextView, String.format(getString(R.string.f_km), distance));
	}

	private void setupCallButton()
	{
		TelephonyManager tm = (TelephonyManager)getBaseActivity().getSystemService(Context.TELEPHONY_SERVICE);

		// The listener is attached only when the device reports a phone type. Otherwise the button
		// stays without a listener.
		if (callButton != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
		{
			callButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					call();
				}
			});
		}
	}

	/**
	 * Cached host activity, set in onAttach and cleared in onDetach. The getter refills it from
	 * getBaseActivity when it is null.
	 */
	private OrderProcessingActivity	orderProcessingActivity;

	private OrderProcessingActivity getOrderProcessingActivity()
	{
		if (orderProcessingActivity == null)
			orderProcessingActivity = getBaseActivity();

		return orderProcessingActivity;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		orderProcessingActivity = (OrderProcessingActivity)activity;
	}

	@Override
	public void onDetach()
	{
		orderProcessingActivity = null;
		super.onDetach();
	}

	public boolean next(View view)
	{
		// Returns whatever the activity reports for starting the task. The server result later
		// arrives through getResultHandler.
		return getBaseActivity().executeTaskIfInternetEnabled(getAsyncTask(), true);
	}

	protected void processSuccessStatusUpdate(long serverResponse)
	{
		getBaseActivity().next(this);
	}

	public ResultHandler<Long> getResultHandler()
	{
		return new ResultHandler<Long>()
		{
			@Override
			public void onResult(Long result)
			{
				getBaseActivity().hideProgressDialog();

				// A null or negative result counts as a failure and only shows a toast. Zero or
				// more moves the activity to the next stage.
				if (result == null || result < 0)
					getBaseActivity().showToast(R.string.error_while_data_transfering);
				else
					processSuccessStatusUpdate(result);
			}
		};
	}

	private void call()
	{
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		String number = orderToDriver.getClientPhoneNum();

		// A null number shows a fixed error toast instead of dialing.
		if (number == null)
			Toast.makeText(getActivity(), "Ошибка: Телефонный номер клиент\nне найден.", Toast.LENGTH_SHORT).show();
		else
		{
			// A number without a leading plus gets one, so "123" dials tel:+123. ACTION_CALL dials
			// directly and needs the CALL_PHONE permission.
			if (number.startsWith("+") == false)
				number = "+" + number;

			callIntent.setData(Uri.parse("tel:" + number));
			startActivity(callIntent);
		}
	}

	@Override
	protected OrderProcessingActivity getBaseActivity()
	{
		// The cast throws ClassCastException if the host activity is not an
		// OrderProcessingActivity.
		return (OrderProcessingActivity)super.getBaseActivity();
	}
}
