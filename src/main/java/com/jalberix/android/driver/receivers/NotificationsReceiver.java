/*
 * Receives the app's notification broadcasts and passes each intent to
 * NotificationUtils.parseNotification, which calls one of four listener methods. Each callback
 * shows a notification through the application's NotificationUtils. The funds and missed-order
 * callbacks also store the new value, in the cache and in CancellationsHelper.
 */
package com.jalberix.android.driver.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalberix.android.driver.R;
import com.jalberix.android.driver.base.BaseApplication;
import com.jalberix.android.driver.interfaces.NotificationsListener;
import com.jalberix.android.driver.utils.CancellationsHelper;
import com.jalberix.android.driver.utils.NotificationUtils;

public class NotificationsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final BaseApplication baseApplication = (BaseApplication)context.getApplicationContext();
		NotificationUtils.parseNotification(intent, new NotificationsListener() {
			@Override
			public void onNotificationReceived(String value) {
				baseApplication.getNotificationUtils()
						.notifyWithMessage(NotificationUtils.CUSTOM_PUSH_NOTIFICATION_ID, context.getString(R.string.app_name), value);
			}

			@Override
			public void onFundsAdded(int income, int currentFunds) {
				baseApplication.getNotificationUtils().showBalanceUpdate(income, currentFunds);
				// The cached balance is set to currentFunds as sent, not computed by adding income
				// to the old value.
				baseApplication.getCacheUtils().updateBalance(currentFunds);
			}

			@Override
			public void onMissedOrder(int price, int cancellations) {
				baseApplication.getNotificationUtils().notifyWithMissedOrder(price, cancellations);
				// The cancellation count from the push replaces the stored one as it is.
				CancellationsHelper.getInstance(baseApplication).setCancellations(cancellations);
			}

			@Override
			public void onClientIsComing() {
				baseApplication.getNotificationUtils().notifyClientIsComing();
			}
		});
	}
}
