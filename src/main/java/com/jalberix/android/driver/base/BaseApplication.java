/*
 * Acts as the process-wide hub of the driver app: it lazily creates and shares settings, the
 * network API, the cache and the notification helper. It listens to StatusHelper so that status
 * changes start or stop the repeating GPS alarm and GPSSenderService, and report the offline state
 * to the server. The current order is held in memory and backed by CacheUtils, so
 * getProcessingOrder can restore it after a process restart, and every setter writes it back.
 * Login data, the logged-out flag and whether the offline status reached the server share one
 * private SharedPreferences file.
 */
package com.jalberix.android.driver.base;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.ExceptionParser;
import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.MapBuilder;
import com.seppius.i18n.plurals.PluralResources;
import com.jalberix.android.driver.activities.MainActivity;
import com.jalberix.android.driver.activities.OrderProcessingActivity;
import com.jalberix.android.driver.asynctasks.UpdateDriverStatusAsyncTask;
import com.jalberix.android.driver.asynctasks.callbacks.OperationResultHandler;
import com.jalberix.android.driver.entities.DriverStatus;
import com.jalberix.android.driver.entities.OrderToDriver;
import com.jalberix.android.driver.enums.LocationProvider;
import com.jalberix.android.driver.enums.Status;
import com.jalberix.android.driver.interfaces.StatusListener;
import com.jalberix.android.driver.network.DriverApi;
import com.jalberix.android.driver.receivers.UpdateReceiver;
import com.jalberix.android.driver.services.GPSSenderService;
import com.jalberix.android.driver.utils.CacheUtils;
import com.jalberix.android.driver.utils.Constants;
import com.jalberix.android.driver.utils.DateUtils;
import com.jalberix.android.driver.utils.Log;
import com.jalberix.android.driver.utils.NetworkUtils;
import com.jalberix.android.driver.utils.NotificationUtils;
import com.jalberix.android.driver.utils.StatusHelper;

import java.util.List;
import java.util.Locale;

public class BaseApplication extends Application implements StatusListener {

    private static final String TAG = "BaseApplication";

    /**
     * Preferences
     */
    private static final String APP_PREFERENCES = "com.jalberix.android.driver.prefs";
    private static final String APP_PREFERENCES_LOGIN = "email";
    private static final String APP_PREFERENCES_PASSWORD = "pass";
    private static final String APP_LOGGED_OUT = "logged out";
    /**
     * Set only by goOffline: true after the server confirmed UNAVAILABLE, false when the request
     * failed or there was no internet. Reads default to false.
     */
    private static final String APP_PREFERENCES_OFFLINE_STATUS_DELIVERED = "offline_delivered";

    public static final String NEW_ORDER = "new_order";

    private static final String ACTION_LOCATION_RECEIVER = "com.jalberix.android.driver.receiver.poller";

    public static final Locale LOCALE = new Locale("ru");

    /**
     * Created on the first getSettings call; every preference read and write below goes through
     * that getter rather than this field.
     */
    private SharedPreferences sharedPreferences;
    private DriverApi api;
    private CacheUtils cacheUtils;

    private AlarmManager gpsAlarmManager;
    /**
     * Kept from startGPSService so stopGPSService cancels the same alarm; null in a fresh process
     * until one of them runs.
     */
    private PendingIntent gpsPendingIntent;
    /**
     * Stays null if PluralResources could not be built in onCreate, so readers must cope with
     * null.
     */
    public static PluralResources pluralResources;

    /**
     * In-memory copy of the current order; null means either not loaded yet or no order, and
     * getProcessingOrder then falls back to the cache.
     */
    private OrderToDriver orderToDriver;

    private NotificationUtils notificationUtils;

    @Override
    public void onCreate() {
        super.onCreate();

        Log.w(TAG, "onCreate()");

        // A restarted process keeps the order it was processing; only the status notification is
        // set again.
        getNotificationUtils().changeOnlineMessage(StatusHelper.getInstance(this).getStatus());

        // The listener stays registered for the life of the process; onStatusChanged and
        // networkConnectionChanged below are driven from here.
        StatusHelper.getInstance(this).registerStatusListener(this);

        try {
            pluralResources = new PluralResources(getResources());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        // Installed last, so a crash earlier in onCreate still goes only to the previous default
        // handler.
        setupGoogleAnalyticsCrashReportParser();
    }

    public void setupGoogleAnalyticsCrashReportParser() {
        // The reporter is given the previous default handler so the usual crash handling still
        // runs after the report.
        ExceptionReporter reporter = new ExceptionReporter(
                EasyTracker.getInstance(this),      // Currently used Tracker.
                GAServiceManager.getInstance(),     // GoogleAnalytics utility service.
                Thread.getDefaultUncaughtExceptionHandler(),
                this);      // Context used to read the Google Analytics XML config file.

        reporter.setExceptionParser(new ExceptionParser() {
            @Override
            public String getDescription(String threadName, Throwable throwable) {
                // The report text is the thread name, a newline and the full stack trace instead
                // of the library's short summary.
                return threadName + "\n" + android.util.Log.getStackTraceString(throwable);
            }
        });

        Thread.setDefaultUncaughtExceptionHandler(reporter);
    }

    /**
     * This and the getters below create their object on first use and return the same one
     * afterwards; nothing resets them.
     */
    public SharedPreferences getSettings() {
        if (sharedPreferences == null) {
            sharedPreferences = getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    public NotificationUtils getNotificationUtils() {
        if (notificationUtils == null) {
            notificationUtils = new NotificationUtils(this);
        }
        return notificationUtils;
    }

    public DriverApi getApi() {
        if (api == null) {
            api = new DriverApi(this);
        }
        return api;
    }

    public CacheUtils getCacheUtils() {
        if (cacheUtils == null) {
            cacheUtils = new CacheUtils(this);
        }
        return cacheUtils;
    }

    public boolean isOnline() {
        return StatusHelper.getInstance(this).isOnline();
    }

    /**
     * Status listener
     * Use it to start/stop GPS service
     * Also notify server about going offline
     */

    @Override
    public void onStatusChanged(Status status) {
        // WAITING_LOCATION always schedules the alarm and asks the service to go foreground, even
        // if it already runs; ONLINE does so only when the service is not running.
        if (status == Status.WAITING_LOCATION) {
            // we're going from: OFFLINE to ONLINE
            // so, start gps service
            startGPSService();

            // notify gps service that we want to be in foreground state
            startService(new Intent(this, GPSSenderService.class)
                    .putExtra("start_foreground", true));
        } else if (status == Status.ONLINE) {

            // Counts running GPSSenderService instances through ActivityManager; when one is
            // found, the alarm and the service are left as they are, so a repeated ONLINE does not
            // start them again.
            int count = 0;
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> runningServices = activityManager.getRunningServices(Integer.MAX_VALUE);
            for (ActivityManager.RunningServiceInfo service : runningServices) {
                if (GPSSenderService.class.getName().equals(service.service.getClassName())) {
                    count++;
                }
            }

            // start gps service only if gps service is not running yet
            if (count == 0){
                // start gps service
                startGPSService();

                // notify gps service that we want to be in foreground state
                startService(new Intent(this, GPSSenderService.class)
                        .putExtra("start_foreground", true));
            }

            // new status is ONLINE, so let's change notification message
            getNotificationUtils().changeOnlineMessage(status);
        } else if (status == Status.OFFLINE) {

            // we're going from: ONLINE to OFFLINE
            // so, stop gps service
            stopGPSService();
            // Both the alarm and the service are stopped here; PAUSE below skips this, so
            // locations keep being sent while paused.
            stopService(new Intent(this, GPSSenderService.class));

            // and notify server
            goOffline();
        } else if (status == Status.PAUSE) {

            // we're going from: ONLINE to PAUSE
            // so, do NOT stop gps service
            // just notify server
            goOffline();
        }
    }

    /**
     * Network status listener
     * Use it to handle signal lost issue
     */

    @Override
    public void networkConnectionChanged(boolean hasNetwork) {
        // Losing the network raises the signal-lost notification; regaining it replaces that with
        // the message for the current status.
        if (!hasNetwork) {
            // disconnected
            triggerSignalLost();
        } else {
            // connected
            getNotificationUtils().changeOnlineMessage(StatusHelper.getInstance(this).getStatus());
        }
    }


    /**
     * Set driver status to offline (unavailable)
     */
    public void goOffline() {
        // With internet, a SUCCESS result stores true and any other result stores false, so
        // offlineStatusDelivered() is true only after a confirmed UNAVAILABLE update.
        if (NetworkUtils.hasInternet(this)) {
            // Change status asynchronously
            new UpdateDriverStatusAsyncTask(getApi(), new OperationResultHandler() {
                @Override
                public void onResult(DriverApi.OperationResult operationResult) {
                    setOfflineStatusDelivered(DriverApi.OperationResult.SUCCESS.equals(operationResult));
                }
            }, DriverStatus.UNAVAILABLE).execute();
        } else {
            // There is no internet connection, so the status is marked as not delivered
            setOfflineStatusDelivered(false);
        }
    }

    /**
     * Start gps service
     */
    public void startGPSService() {
        Log.i(TAG + ".startGPSService()", "InitService");
        Intent gpsIntent = new Intent(this, UpdateReceiver.class);
        gpsIntent.setAction(ACTION_LOCATION_RECEIVER);

        // Request code 0, this action and UpdateReceiver identify the PendingIntent;
        // stopGPSService must build the same three to find it, and calling start again replaces
        // the alarm rather than adding one, because the intents match.
        gpsPendingIntent = PendingIntent.getBroadcast(this,
                0, gpsIntent, 0);

        // The first broadcast fires at once, then every Constants.TIME_GPS_UPDATE_PERIOD ms of
        // elapsed time, waking the device if it is asleep.
        getGpsAlarmManager().setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime(),
                Constants.TIME_GPS_UPDATE_PERIOD,
                gpsPendingIntent);

        LocationProvider.enableAll(this);
    }

    /**
     * Stop gps service
     */
    public void stopGPSService() {
        Log.i(TAG + ".stopGPSService()", "stopAlarm");
        // A process started again after going online holds none; the one the alarm was set with
        // is looked up.
        if (gpsPendingIntent == null) {
            // FLAG_NO_CREATE returns null instead of creating an intent when no matching one
            // exists, which leads to the warning below.
            gpsPendingIntent = PendingIntent.getBroadcast(this, 0,
                    new Intent(this, UpdateReceiver.class).setAction(ACTION_LOCATION_RECEIVER),
                    PendingIntent.FLAG_NO_CREATE);
        }
        if (gpsPendingIntent != null) {
            getGpsAlarmManager().cancel(gpsPendingIntent);
        } else {
            Log.w(TAG + ".stopGPSService()", "Tried to stop alarm for nullable pending intent");
        }

        LocationProvider.disableAll(this);
    }

    /**
     * @return global gpsAlarmManager instance
     */
    public AlarmManager getGpsAlarmManager() {
        if (gpsAlarmManager == null) {
            gpsAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        }
        return gpsAlarmManager;
    }

    // getters and setters

    public String getPhone() {
        // Reads the login preference; null when no credentials have been saved.
        return getSettings().getString(APP_PREFERENCES_LOGIN, null);
    }

    public UserCredentials loadUserCredentials() {
        String password = getSettings().getString(APP_PREFERENCES_PASSWORD, null);
        String login = getSettings().getString(APP_PREFERENCES_LOGIN, null);
        // Both values must be non-empty; a missing or empty login or password yields null rather
        // than partial credentials.
        return (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(login))
                ? new UserCredentials(login, password) : null;
    }

    public boolean saveUserCredentials(String login, String password) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(APP_PREFERENCES_LOGIN, login);
        editor.putString(APP_PREFERENCES_PASSWORD, password);
        // commit writes synchronously and returns false if the write failed, which is what the
        // caller receives.
        return editor.commit();
    }

    public boolean setUserHasBeenLoggedOut(boolean isLoggedOut) {
        return getSettings().edit().putBoolean(APP_LOGGED_OUT, isLoggedOut).commit();
    }

    public boolean isUserHasBeenLoggedOut() {
        return getSettings().getBoolean(APP_LOGGED_OUT, false);
    }

    /**
     * Only login and password are removed; the logged-out flag and the offline-delivery flag stay
     * as they are.
     */
    public boolean clearAuthenticatedUser() {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.remove(APP_PREFERENCES_LOGIN);
        editor.remove(APP_PREFERENCES_PASSWORD);

        return editor.commit();
    }

    public boolean offlineStatusDelivered() {
        return getSettings().getBoolean(APP_PREFERENCES_OFFLINE_STATUS_DELIVERED, false);
    }

    public void setOfflineStatusDelivered(boolean status) {
        getSettings().edit().putBoolean(APP_PREFERENCES_OFFLINE_STATUS_DELIVERED, status).commit();
    }

    public boolean setProcessingOrder(OrderToDriver order, boolean notify) {
        // The order is cached and kept in memory before any check, so even an order rejected below
        // for its deadline becomes the current order; the store result is the default return
        // value.
        boolean notificationStatus = getCacheUtils().storeCurrentOrder(order);

        orderToDriver = order;

        // A null order clears the current order; with notify the driver is sent back to
        // MainActivity, clearing the activities above it.
        if (order == null) {
            if (notify) {
                // order has been cancelled
                startActivity(new Intent(this, MainActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }

            // reset notification
            getNotificationUtils().changeOnlineMessage(StatusHelper.getInstance(this).getStatus());
        } else {
            long deadline = order.getDeadline();
            long currentServerTime = DateUtils.getCurrentServerTimeMillis();
            // deltaTime comes from DateUtils, using the server clock and the deadline; an
            // UNCONFIRMED order with deltaTime above 100 is only logged and tracked, so 101 drops
            // it while 100 still notifies.
            int deltaTime = DateUtils.secondsBetweenDates(currentServerTime, deadline);
            if ("UNCONFIRMED".equals(order.getStatus())
                    && deltaTime > 100) {
                Log.i(TAG, "Deadline has passed");
                EasyTracker easyTracker = EasyTracker.getInstance(this);
                easyTracker.send(MapBuilder.createEvent("Order",
                        "order received",
                        "deadline passed",
                        (long) order.getId()).build());

                // Returning false tells the caller the order was not shown, even if the cache
                // write succeeded.
                notificationStatus = false;
            } else {
                Log.i(TAG, "Start processing");
                if (notify) {
                    notifyWithOrder(order);
                }
            }
        }
        return notificationStatus;
    }

    /**
     * @param orderToDriver Notify activity about new order
     */
    public void notifyWithOrder(OrderToDriver orderToDriver) {
        getNotificationUtils().newOrder(orderToDriver);

        // NEW_TASK is required when starting from the application context; SINGLE_TOP lets an
        // OrderProcessingActivity already on top receive this intent through onNewIntent instead
        // of a new copy.
        Intent intentToActivity = new Intent(getApplicationContext(), OrderProcessingActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra(NEW_ORDER, true);
        startActivity(intentToActivity);
    }

    public OrderToDriver getProcessingOrder() {
        // Loads from the cache when memory is empty, as after a restart; if the cache has no order
        // either, the lookup repeats on every call.
        if (orderToDriver == null) {
            orderToDriver = getCacheUtils().loadCurrentOrder();
        }
        return orderToDriver;
    }

    public void setOrderTime(long time) {
        OrderToDriver orderToDriver = getProcessingOrder();
        // Does nothing without a current order; otherwise the change is written through to the
        // cache so a restart keeps it.
        if (orderToDriver != null) {
            orderToDriver.setTime(time);
            getCacheUtils().storeCurrentOrder(orderToDriver);
        }
    }

    public String getProcessingOrderStatus() {
        OrderToDriver orderToDriver = getProcessingOrder();
        return orderToDriver == null ? null : orderToDriver.getStatus();
    }

    public void setProcessingOrderStatus(String status) {
        OrderToDriver orderToDriver = getProcessingOrder();
        if (orderToDriver == null) return;
        String oldStatus = orderToDriver.getStatus();
        // A null status, or the one already set, leaves the order and the cache untouched; only a
        // real change is stored.
        if (status != null && !status.equals(oldStatus)) {
            orderToDriver.setStatus(status);
            getCacheUtils().storeCurrentOrder(orderToDriver);
        }
    }

    public boolean isProcessingOrder() {
        OrderToDriver orderToDriver = getProcessingOrder();
        // An order cancelled by the client may still be held, but it no longer counts as being
        // processed.
        return orderToDriver != null && !"CANCELLED_BY_CLIENT".equals(orderToDriver.getStatus());
    }

    public boolean setAutoTime() {
        boolean testResult;
        // Writing these settings needs system-level permission; the resulting exception, or any
        // other failure, is caught and reported as false.
        try {

            // From JELLY_BEAN_MR1 these keys live in Settings.Global; before HONEYCOMB only
            // AUTO_TIME is written, and && skips the time zone when the first write fails.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                testResult = Settings.Global.putInt(getContentResolver(), Settings.Global.AUTO_TIME, 1)
                        && Settings.Global.putInt(getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);
            } else {
                testResult = Settings.System.putInt(getContentResolver(), Settings.System.AUTO_TIME, 1)
                        && (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
                        || Settings.System.putInt(getContentResolver(), Settings.System.AUTO_TIME_ZONE, 1));
            }
        } catch (Exception e) {
            testResult = false;
        }
        return testResult;
    }


    public boolean isAutoTime() {
        boolean autoTime = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // A missing setting reads as 0 and counts as off; both time and time zone must be
            // automatic, except before HONEYCOMB, where only the time is checked.
            autoTime = Settings.Global.getInt(getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1
                    && Settings.Global.getInt(getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 0) == 1;
        } else {
            autoTime = Settings.System.getInt(getContentResolver(), Settings.System.AUTO_TIME, 0) == 1
                    && (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
                    || Settings.System.getInt(getContentResolver(), Settings.System.AUTO_TIME_ZONE, 0) == 1);
        }
        return autoTime;
    }

    /**
     * Trigger signal lost notification
     */
    public void triggerSignalLost() {
        // Nothing is shown while OFFLINE or during a ringing or active call; a missing
        // TelephonyManager is treated as no call.
        if (StatusHelper.getInstance(this).getStatus() != Status.OFFLINE) {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            if (telephonyManager == null || telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                // The notification reopens the order screen when an order is in progress and the
                // main screen otherwise, with a signal_lost extra for the target activity.
                Intent openTopActivityIntent = new Intent(getBaseContext(),
                        isProcessingOrder()
                                ? OrderProcessingActivity.class
                                : MainActivity.class);
                openTopActivityIntent.setAction(Intent.ACTION_MAIN);
                openTopActivityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                openTopActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                openTopActivityIntent.putExtra("signal_lost", true);

                getNotificationUtils().signalLost(openTopActivityIntent);
            }
        }
    }
}
