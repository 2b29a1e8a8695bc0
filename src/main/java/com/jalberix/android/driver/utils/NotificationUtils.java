/*
 * Builds and posts the app's status-bar notifications and plays its alert sounds and vibration,
 * all through the application object passed in. The new-order, signal-lost and online/waiting
 * notifications share STATUS_NOTIFICATION_ID, so each one replaces whichever of them is current.
 * Message notifications use their own fixed ids, and missed orders get a new, rising id each time
 * so that they stack. changeOnlineMessage chooses between the order notification and the status
 * notification based on the application's processing order, and the static parseNotification turns
 * push intents into calls on a NotificationsListener.
 */
package com.jalberix.android.driver.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.jalberix.android.driver.R;
import com.jalberix.android.driver.activities.MainActivity;
import com.jalberix.android.driver.activities.OrderProcessingActivity;
import com.jalberix.android.driver.base.BaseApplication;
import com.jalberix.android.driver.entities.BalancePushMessage;
import com.jalberix.android.driver.entities.MissedOrderNotification;
import com.jalberix.android.driver.enums.Status;
import com.jalberix.android.driver.interfaces.NotificationsListener;
import com.jalberix.server.dao.models.transport.OrderToDriver;

/**
 * Notification Utils
 * <p/>
 * Operates with application notifications
 * (i.e. shows notifications and update)
 */
public class NotificationUtils {

	/**
	 * Posting under this id replaces the current status, order or signal-lost notification.
	 */
	public static final int STATUS_NOTIFICATION_ID = 107;
	public static final int CUSTOM_PUSH_NOTIFICATION_ID = 9;
	/**
	 * Fixed ids for message notifications, so a repeat of the same kind replaces the earlier one.
	 */
	private static final int MESSAGE_ORDER_CANCELLED_BY_CLIENT = 3;
	private static final int MESSAGE_CLIENT_IS_COMING = 5;
	private static final int MESSAGE_CHANGE_FUNDS = 8;
	private static final long t1 = 100;
	private static final long t2 = 300;
	private static final long t3 = 700;
	private static final long[] PATTERN = {0, t3, t2, t3, t2};
	private BaseApplication context;
	private final SoundPlayer positiveSoundPlayer;
	private final SoundPlayer negativeSoundPlayer;
	private Vibrator vibrator;

	/**
	 * Starts at 1000, above every fixed id here (3, 5, 8, 9, 107), so missed-order ids never clash
	 * with them.
	 */
	private int nextMissedOrderNotificationId = 1000;

	public NotificationUtils(BaseApplication context) {
		this.context = context;
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		positiveSoundPlayer = new SoundPlayer(context, R.raw.new_order);
		negativeSoundPlayer = new SoundPlayer(context, R.raw.order_cancelled);

	}

	public void soundPositive() {
		// Stopping first makes a repeated call restart the sound from the beginning.
		positiveSoundPlayer.stop();
		positiveSoundPlayer.play();
	}

	public void soundNegative() {
		negativeSoundPlayer.stop();
		negativeSoundPlayer.play();
	}

	public void stopVibrateAndSound() {
		positiveSoundPlayer.stop();
	}

	public void newOrder(OrderToDriver order) {

		// With SINGLE_TOP, tapping reuses the order screen if it is already on top instead of
		// stacking a new one.
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, new Intent(context, OrderProcessingActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		// The text joins the first path entry with the price formatted by the n_hrn pattern, and
		// the notification is ongoing and not auto-cancelled, so it stays until it is replaced.
		Notification notification = new NotificationCompat.Builder(context)
				.setContentTitle(context.getString(R.string.notification_new_order))
				.setContentText(order.getPath()[0] + ", " + String.format(context.getString(R.string.n_hrn), order.getPrice()))
				.setSmallIcon(R.drawable.statusbar_icon_active)
				.setWhen(0)
				.setContentIntent(pIntent)
				.setLights(Color.CYAN, 500, 500)
				.setPriority(NotificationCompat.PRIORITY_MAX)
				.setOngoing(true)
				.setAutoCancel(false)
				.setVibrate(new long[]{0, 1000})
				.build();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(STATUS_NOTIFICATION_ID, notification);
	}

	public void orderCancelled() {
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		Notification notification = new NotificationCompat.Builder(context)
				.setContentText(context.getString(R.string.client_cancelled_order))
				.setContentTitle(context.getString(R.string.notification_order_cancelled))
				.setSmallIcon(R.drawable.more_options)
				.setContentIntent(pIntent)
				.setLights(Color.RED, 500, 500)
				.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.order_cancelled))
				.build();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posted under its own id so that the status slot survives, then changeOnlineMessage
		// resets that slot to online, or to the order if the processing order is not marked as
		// cancelled by the client.
		notificationManager.notify(MESSAGE_ORDER_CANCELLED_BY_CLIENT, notification);
		changeOnlineMessage(Status.ONLINE);
	}

	public void notifySignalLost() {
		soundNegative();
		// Plays the negative sound and vibrates for one second.
		vibrator.vibrate(1000);
	}

	public void signalLost(Intent topOrderActivity) {
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, topOrderActivity, 0);
		Notification notification = new NotificationCompat.Builder(context)
				.setContentText(context.getString(R.string.check_connection))
				.setContentTitle(context.getString(R.string.connection_problems))
				.setSmallIcon(R.drawable.more_options)
				.setContentIntent(pIntent)
				.setLights(Color.RED, 500, 500)
				.setAutoCancel(true)
				.build();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The alert plays before the notification replaces the status slot; tapping it clears it
		// because auto-cancel is set.
		notifySignalLost();
		notificationManager.notify(STATUS_NOTIFICATION_ID, notification);
	}

	/**
	 * Title and message are string resource ids, resolved here.
	 */
	public Notification getOnlineNotification(int title, int message) {
		Intent intent = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
		return new NotificationCompat.Builder(context)
				.setContentTitle(context.getString(title))
				.setContentText(context.getString(message))
				.setSmallIcon(R.drawable.statusbar_icon)
				.setContentIntent(pIntent)
				.setAutoCancel(false)
				.setOngoing(true)
				.setPriority(NotificationCompat.PRIORITY_MAX)
				.build();
	}

	public void showBalanceUpdate(int change, int balance) {
		// The change and balance fill the pattern in that order, and the fixed funds id makes a
		// newer update replace an older one.
		notifyWithMessage(MESSAGE_CHANGE_FUNDS, context.getString(R.string.notification_balance_update), String.format(context.getString(R.string.pattern_message_balance_update), change, balance));
	}

	public void notifyWithMessage(int id, String title, String subTitle) {
		Intent intent = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notifyWithMessage(id, title, subTitle, intent);
	}

	public void notifyWithMessage(int id, String title, String subTitle, Intent intent) {
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.statusbar_icon)
				.setContentIntent(pIntent)
				.setAutoCancel(true)
				.setPriority(NotificationCompat.PRIORITY_MAX);

		Notification notification;

		// Before Jelly Bean no title or text is set on the builder, and a custom layout holding
		// both replaces the content view; from Jelly Bean on, BigTextStyle lets the full subtitle
		// expand.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.custom_notofication);
			remoteViews.setTextViewText(R.id.title, title);
			remoteViews.setTextViewText(R.id.subtitle, subTitle);
			notification = builder.build();
			notification.contentView = remoteViews;
		} else {
			notification = builder
					.setContentTitle(title)
					.setContentText(subTitle)
					.setStyle(new NotificationCompat.BigTextStyle()
							.bigText(subTitle))
					.build();
		}
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(id, notification);
	}

	public void notifyWithMissedOrder(int price, int cancellations) {
		String messageText;
		// A count above zero gives text with the price and a plural form of the count; zero or
		// less uses the no-cancellations text.
		if (cancellations > 0) {
			messageText = String.format(context.getString(R.string.pattern_missed_order),
					price, TextUtils.getQuantityString(context, R.plurals.n_possibilities, cancellations));
		} else {
			messageText = context.getString(R.string.no_cancellations);
		}
		// Post-increment: the first missed order uses 1000 and the next 1001, so they sit side by
		// side instead of replacing each other.
		notifyWithMessage(nextMissedOrderNotificationId++, context.getString(R.string.app_name), messageText);
	}

	public void notifyClientIsComing() {
		// Unlike the other messages, tapping this one opens the order screen rather than the main
		// screen.
		notifyWithMessage(MESSAGE_CLIENT_IS_COMING, context.getString(R.string.app_name),
				context.getString(R.string.msg_client_coming), new Intent(context, OrderProcessingActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
	}

	public Notification getOnlineNotification(Status status) {
		Notification notification = null;
		// Only WAITING_LOCATION and ONLINE produce a notification; every other status returns
		// null.
		switch (status) {
			case WAITING_LOCATION:
				notification = getOnlineNotification(R.string.status_wait_location_title, R.string.location_dialog_text);
				break;
			case ONLINE:
				notification = getOnlineNotification(R.string.you_are_online, R.string.wait_for_order);
				break;
		}
		return notification;
	}

	public void changeOnlineMessage(Status status) {
		OrderToDriver orderToDriver = context.getProcessingOrder();
		// A processing order that the client has not cancelled takes priority and reposts the
		// new-order notification, and the status is matched by its literal string.
		if (orderToDriver != null && !"CANCELLED_BY_CLIENT".equals(orderToDriver.getStatus())) { /// Check for processing order
			newOrder(orderToDriver);
		} else if (status != Status.OFFLINE && status != Status.PAUSE) { // Depending on a status
			getNotificationManager().notify(STATUS_NOTIFICATION_ID, getOnlineNotification(status));
		}
	}

	public void hideIcons() {
		// Removes every notification this app has posted, including the ongoing ones.
		getNotificationManager().cancelAll();
	}

	private NotificationManager getNotificationManager() {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Parse intent with notification
	 *
	 * @param i  intent with notification
	 * @param nl notification listener
	 *
	 * @return true if a balance update was passed to the listener
	 */
	public static boolean parseNotification(Intent i, NotificationsListener nl) {
		// The push payload comes in string extras; for balance and missed-order types, value holds
		// JSON.
		String type = i.getStringExtra("dataType");
		String value = i.getStringExtra("value");
		if ("change_funds".equals(type)) { // Update balance
			// An empty or missing value skips the update and falls through to return false.
			if (!android.text.TextUtils.isEmpty(value)) {
				BalancePushMessage pushMessage = new Gson().fromJson(value, BalancePushMessage.class);
				// Both amounts are rounded to the nearest whole number before the listener gets
				// them; for example, 12.5 becomes 13.
				nl.onFundsAdded(Math.round(pushMessage.pay), Math.round(pushMessage.balance));
				return true;
			}
		} else if ("custom_notification".equals(type)) {
			nl.onNotificationReceived(value);
		} else if ("missed_order".equals(type)) {
			MissedOrderNotification notification = new Gson().fromJson(value, MissedOrderNotification.class);
			nl.onMissedOrder(notification.price, notification.cancellations);
		} else if ("go_out".equals(type)) {
			nl.onClientIsComing();
		}
		// Reached by the custom, missed-order and go-out cases as well as unknown types, so only a
		// delivered balance update returns true.
		return false;
	}
}
