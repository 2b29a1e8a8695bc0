/*
 * Records in CacheUtils whether the driver account is marked deleted and reads it back; marking it
 * deleted also sets the driver OFFLINE through StatusHelper. Receivers can register for the
 * ACTION_DELETED broadcast.
 */
package com.jalberix.android.driver.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.jalberix.android.driver.base.BaseApplication;
import com.jalberix.android.driver.enums.Status;

public class DeletedDriverHelper {
	
	private static final String ACTION_DELETED = "ACTION_DELETED";

	public static void setDeleted(BaseApplication baseApplication, boolean deleted) {
		baseApplication.getCacheUtils().storeDeleted(deleted);
		// Clearing the flag only stores false and leaves the status as it is.
		if (deleted) {
			StatusHelper.getInstance(baseApplication).setStatus(Status.OFFLINE);
		}
	}
	
	public static boolean isDeleted(BaseApplication baseApplication) {
		return baseApplication.getCacheUtils().loadDeleted();
	}
	
	public static void registerDeletionReceiver(Context context, BroadcastReceiver receiver) {
		context.registerReceiver(receiver, new IntentFilter(ACTION_DELETED));
	}

}
