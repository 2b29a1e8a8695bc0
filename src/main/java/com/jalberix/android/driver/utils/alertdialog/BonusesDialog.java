/*
 * A titleless dialog that inflates bonuses_dialog with a close button, plus a static check that
 * shows it at most once per calendar day. showIfNeeded compares the day, month and year of the
 * stored last-show time with the current ones, using GregorianCalendar's default time zone. It
 * stores the new time whenever it shows the dialog.
 */
package com.jalberix.android.driver.utils.alertdialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalberix.android.driver.R;
import com.jalberix.android.driver.base.BaseActivity;
import com.jalberix.android.driver.utils.CacheUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Диалоговое окно "Как получить бонусы"
 */
public class BonusesDialog extends DialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The style is set in onCreate so that it is in place before the dialog is built.
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomViewDialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View bonusesDialogBody = View.inflate(getActivity(), R.layout.bonuses_dialog, null);

		bonusesDialogBody.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BonusesDialog.this.dismiss();
			}
		});

		return bonusesDialogBody;
	}

	/**
	 * Показывать диалог не чаще одного раза в календарный день.
	 *
	 * @param baseActivity Текущая Activity
	 */
	public static void showIfNeeded(BaseActivity baseActivity) {

		CacheUtils cacheUtils = baseActivity.getBaseApplication().getCacheUtils();
		long lastDialogShowTime = cacheUtils.loadBonusesDialogShowtime();
		long currentTime = System.currentTimeMillis();

		Calendar calendar = new GregorianCalendar();

		calendar.setTimeInMillis(lastDialogShowTime);
		// Calendar dates are compared, not elapsed time. If the dialog was shown at 23:50 and the
		// check runs at 00:10 the next day, only 20 minutes have passed, yet the dialog appears
		// again.
		DayMonthYear date1 = new DayMonthYear(calendar);

		calendar.setTimeInMillis(currentTime);
		DayMonthYear date2 = new DayMonthYear(calendar);

		if (!date2.equals(date1)) {
			new BonusesDialog().show(baseActivity.getSupportFragmentManager(), "bonuses_dialog");
			// The time is saved as soon as show is called, so a second call on the same day finds
			// a matching date even before the dialog appears.
			cacheUtils.storeBonusesDialogShowtime(currentTime);
		}
	}

	private static class DayMonthYear {

		final int day;
		final int month;
		final int year;

		private DayMonthYear(Calendar calendar) {

			day = calendar.get(Calendar.DAY_OF_MONTH);
			month = calendar.get(Calendar.MONTH);
			year = calendar.get(Calendar.YEAR);
		}

		/**
		 * Two values are equal only when the day, month and year all match.
		 */
		@Override
		public boolean equals(Object o) {

			if (o instanceof DayMonthYear) {
				DayMonthYear other = (DayMonthYear) o;
				return day == other.day && month == other.month && year == other.year;
			}

			return false;
		}
	}
}
