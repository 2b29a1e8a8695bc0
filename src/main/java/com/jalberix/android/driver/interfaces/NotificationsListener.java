/*
 * Callbacks for incoming driver notifications: messages, funds changes, missed orders and client
 * arrival.
 */
package com.jalberix.android.driver.interfaces;

public interface NotificationsListener {
    void onNotificationReceived(String message);

    void onFundsAdded(int sum, int balance);

    void onMissedOrder(int price, int cancellations);

    void onClientIsComing();
}
