/*
 * Callbacks for driver status changes and for network connectivity being lost or restored.
 */
package com.jalberix.android.driver.interfaces;

import com.jalberix.android.driver.enums.Status;

public interface StatusListener {
    void onStatusChanged(Status status);
    void networkConnectionChanged(boolean isAlive);
}
