/*
 * Common base for the app's screens. On creation it takes a dim-screen wake lock, fixes the
 * orientation by device type and keeps the screen on over the lock screen. It also opens a
 * lost-connection dialog whenever an intent carries the SIGNAL_LOST flag. While resumed it listens
 * for notification broadcasts, which NotificationUtils parses and dispatches back through the
 * NotificationsListener methods. It supplies shared helpers too: progress and settings dialogs,
 * toasts, keyboard control, an action-bar spinner, and a connectivity check before starting a
 * task. Each resource is released in the partner of the callback that took it: the wake lock in
 * onDestroy, the receiver in onPause.
 */
package com.jalberix.android.driver.base;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.actionbarsherlock.internal.widget.IcsLinearLayout;
import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.jalberix.android.driver.R;
import com.jalberix.android.driver.fragments.LostConnectionDialog;
import com.jalberix.android.driver.interfaces.NotificationsListener;
import com.jalberix.android.driver.network.DriverApi;
import com.jalberix.android.driver.utils.LicenseDialogUtil;
import com.jalberix.android.driver.utils.Log;
import com.jalberix.android.driver.utils.NetworkUtils;
import com.jalberix.android.driver.utils.NotificationUtils;
import com.jalberix.android.driver.utils.UiUtils;
import com.jalberix.android.driver.utils.alertdialog.AlertDialogCompat;

import java.util.Locale;

public abstract class BaseActivity extends SherlockFragmentActivity implements LostConnectionDialog.Callback, NotificationsListener {

    /**
     * Boolean extra key. An intent with it set to true makes the activity open the lost-connection
     * dialog, both at creation and through onNewIntent.
     */
    public static final String SIGNAL_LOST = "signal_lost";

    /**
     * Acquired in onCreate and released in onDestroy, so the lock is held for the activity's whole
     * life.
     */
    protected PowerManager.WakeLock mWakeLock;

    /**
     * A single progress dialog reused across calls. It is null again after hideProgressDialog
     * closes a showing dialog.
     */
    private Dialog progressDialog;
    /**
     * Static, so the Application cast by the first getBaseApplication call is cached for every
     * later instance.
     */
    private static BaseApplication baseApplication;

    /**
     * Registered in onResume and unregistered in onPause. When parseNotification reports that it
     * handled the intent, abortBroadcast stops an ordered broadcast from reaching receivers
     * further down.
     */
    private BroadcastReceiver notificationsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NotificationUtils.parseNotification(intent, BaseActivity.this)) {
                abortBroadcast();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // SCREEN_DIM_WAKE_LOCK keeps the screen on, though possibly dimmed, until it is released
        // in onDestroy.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "Wake lock main activity");
        mWakeLock.acquire();

        // The isTablet resource value picks the fixed orientation: landscape on tablets, portrait
        // otherwise.
        if (isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Only the launching intent is checked here; intents that arrive later are handled by
        // onNewIntent.
        checkForSignalLost(getIntent());
        keepScreenActive();
    }

    /**
     * These window flags let the activity dismiss the keyguard, appear above the lock screen,
     * switch the screen on and keep it on while visible.
     */
    private void keepScreenActive() {
        Window wind = getWindow();
        wind.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        wind.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        wind.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        wind.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        checkForSignalLost(intent);
    }

    protected void checkForSignalLost(Intent intent) {
        if (intent != null) {
            boolean signalLost = intent.getBooleanExtra(SIGNAL_LOST, false);
            if (signalLost) {
                Log.e("BaseActivity", "signal lost");
                showLostSignalDialog();
            }
        }
    }

    @Override
    public void onLostLocationDialogDismissed(DialogFragment dialogFragment) {
        // Clearing the reference lets showLostSignalDialog create a fresh dialog the next time the
        // signal is lost.
        lostConnectionDialog = null;
    }

    /**
     * Non-null while a lost-connection dialog is open, so several SIGNAL_LOST intents in a row
     * still produce only one dialog.
     */
    private LostConnectionDialog lostConnectionDialog;

    protected void showLostSignalDialog() {
        if (lostConnectionDialog == null) {
            lostConnectionDialog = new LostConnectionDialog();
            lostConnectionDialog.show(getSupportFragmentManager(), "lostConnectionDialog");
        }
    }

    @Override
    protected void onStart() {
        EasyTracker.getInstance(this).activityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    public void onDestroy() {
        mWakeLock.release();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        //apply the application's default locale
        Locale base = BaseApplication.LOCALE;
        // Only countries are compared. A default locale whose country already matches
        // BaseApplication.LOCALE is kept even if its language differs, and no configuration update
        // happens.
        if (!Locale.getDefault().getCountry().equals(base.getCountry())) {
            Locale.setDefault(base);
            Configuration config = new Configuration();
            config.locale = base;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
        // Paired with unregisterReceiver in onPause, so the receiver is active only while the
        // activity is in the foreground.
        registerReceiver(notificationsReceiver, new IntentFilter("com.jalberix.android.driver.NOTIFICATION"));

        LicenseDialogUtil.showLicenseDialogIfNeeded(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must mirror the registration in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(notificationsReceiver);
    }

    /**
     * This and the next two listener callbacks do nothing here. onFundsAdded is the only
     * notification with default behaviour.
     */
    @Override
    public void onMissedOrder(int price, int remainingCancellations) {

    }

    @Override
    public void onNotificationReceived(String message) {

    }

    @Override
    public void onClientIsComing() {

    }

    @Override
    public void onFundsAdded(int balanceDiff, int newBalance) {
        // The builder is final so the button listener can reach builder.getDialog() and dismiss
        // the dialog.
        final AlertDialogCompat.Builder builder = new AlertDialogCompat.Builder();
        // The message pattern receives balanceDiff, then newBalance; for example, 100 and 1500 for
        // a top-up of 100 that leaves a balance of 1500.
        builder.setTitle(R.string.notification_balance_update)
                .setMessage(String.format(getString(R.string.pattern_message_balance_update), balanceDiff, newBalance))
                .setPositiveButton(R.string.button_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder.getDialog().dismiss();
                    }
                })
                .create().show(getSupportFragmentManager(), "funds_added");
        // The cached balance is overwritten with newBalance, not increased by balanceDiff.
        getBaseApplication().getCacheUtils().updateBalance(newBalance);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled;
        switch (item.getItemId()) {
            // The action-bar Up arrow behaves like the Back button.
            case android.R.id.home:
                onBackPressed();
                isHandled = true;
                break;
            default:
                isHandled = super.onOptionsItemSelected(item);
        }
        return isHandled;
    }


    /**
     * Shows progress dialog
     * @param textId message id
     */
    public void showProgressDialog(int textId) {
        // An existing dialog only gets its text replaced, so repeated calls never open a second
        // dialog.
        if (progressDialog != null) {
            TextView tv = (TextView) progressDialog.getWindow().findViewById(R.id.message);
            tv.setText(textId);
        } else {
            progressDialog = new Dialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.progress_dialog);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            TextView tv = (TextView) progressDialog.getWindow().findViewById(R.id.message);
            tv.setText(textId);
            // Not cancelable, so the user cannot dismiss it; only hideProgressDialog closes it.
            progressDialog.setCancelable(false);
            // The window's attributes are copied, widened to MATCH_PARENT in both directions and
            // applied after show() so the dialog fills the screen.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(progressDialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            progressDialog.show();
            progressDialog.getWindow().setAttributes(lp);
        }
    }

    /**
     * Hides progress dialog
     */
    public void hideProgressDialog() {
        // The reference is cleared only when the dialog is showing. A created but hidden dialog
        // stays referenced and is reused by the next showProgressDialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public BaseApplication getBaseApplication() {
        if (baseApplication == null) {
            baseApplication = (BaseApplication) getApplication();
        }
        return baseApplication;
    }

    public DriverApi getDriverApi() {
        return getBaseApplication().getApi();
    }

    public static final String NO_CONNECTION_TAG = "NoConnection";

    public void showNoConnectionDialog() {
        boolean hasMobileConnection = hasSimCard();
        // A device with a phone radio and a SIM that is not absent opens the general wireless
        // settings; otherwise the Wi-Fi settings screen opens.
        final Intent intent = new Intent(hasMobileConnection? Settings.ACTION_WIRELESS_SETTINGS : Settings.ACTION_WIFI_SETTINGS);
        final AlertDialogCompat.Builder builder = new AlertDialogCompat.Builder();
        builder.setCancelable(true)
                .setMessage(R.string.no_connection)
                .setTitle(R.string.no_connection_title)
                .setPositiveButton(R.string.connection_settings, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder.getDialog().dismiss();
                        // The dialog is dismissed before the settings activity starts, so it is
                        // gone when the user comes back.
                        startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.button_cancel, null).create().show(getSupportFragmentManager(), NO_CONNECTION_TAG);
    }

    public boolean noConnectionDialogIsShowing() {
        Fragment noConnectionFragment = getSupportFragmentManager().findFragmentByTag(NO_CONNECTION_TAG);
        // True when a fragment is registered under NO_CONNECTION_TAG and shows as a dialog. The
        // cast assumes that the tagged fragment is a DialogFragment.
        return noConnectionFragment != null && ((DialogFragment) noConnectionFragment).getShowsDialog();
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showToast(String message) {
        // The toast is built with the application context from getBaseApplication rather than with
        // this activity.
        Toast toast = Toast.makeText(getBaseApplication(), message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Shows a dialog offering to open the location settings
     */
    public void showLocationDialog(int title, int message) {
        final AlertDialogCompat.Builder builder = new AlertDialogCompat.Builder();
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.button_settings_l, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent locationIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(locationIntent);
                        builder.getDialog().dismiss();
                    }
                })
                .setNegativeButton(R.string.button_cancel, null).create().show(getSupportFragmentManager(), "NoGPS");
    }

    public boolean isTablet() {
        return getResources().getBoolean(R.bool.isTablet);
    }

    public void showSoftKeyboard(View v) {
        // The keyboard is requested only if the view actually took focus.
        if (v.requestFocus()) {
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            manager.showSoftInput(v, 0);
        }
    }

    /**
     * The view argument is not used; the decor view's window token hides the keyboard for the
     * whole window.
     */
    public void hideSoftKeyboard(View v) {
        InputMethodManager manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
        manager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Static helper that takes the activity explicitly. It builds a string spinner with the first
     * item preselected and sets it, right-aligned with 16dp of right padding, as the action bar's
     * custom view.
     */
    protected static void setupNavigationSpinner(BaseActivity activity, String[] list, IcsAdapterView.OnItemSelectedListener onItemSelectedListener) {
        ArrayAdapter<String> dropDownAdapter = new ArrayAdapter<String>(activity, R.layout.drop_down_spinner, list);
        dropDownAdapter.setDropDownViewResource(R.layout.drop_down_item);

        IcsSpinner spinner = new IcsSpinner(activity, null);
        spinner.setAdapter(dropDownAdapter);
        spinner.setSelection(0);
        spinner.setOnItemSelectedListener(onItemSelectedListener);
        final IcsLinearLayout listNavLayout = (IcsLinearLayout) activity.getLayoutInflater().inflate(R.layout.abs__action_bar_tab_bar_view, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        // If inflation returns null, the spinner is built but never attached to the action bar.
        if (listNavLayout != null) {
            listNavLayout.addView(spinner, params);

            listNavLayout.setGravity(Gravity.RIGHT);
            listNavLayout.setPadding(
                    listNavLayout.getPaddingLeft(),
                    listNavLayout.getPaddingTop(),
                    (int) UiUtils.convertDpToPixel(16, activity), //right padding
                    listNavLayout.getPaddingBottom());

            ActionBar actionBar = activity.getSupportActionBar();
            actionBar.setCustomView(listNavLayout, new ActionBar.LayoutParams(Gravity.RIGHT));
            actionBar.setDisplayShowCustomEnabled(true);
        }

    }

    /**
     * True when the device has a phone radio and the SIM state is anything but ABSENT, so an
     * unknown or locked SIM still counts as present.
     */
    protected boolean hasSimCard() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        int simState = tm.getSimState();
        if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE && simState != TelephonyManager.SIM_STATE_ABSENT) {
            return true;
        }
        return false;
    }

    /**
     * Returns false and shows the no-internet toast both for a null task and for missing
     * connectivity. Otherwise it can show the data-sending progress dialog, then starts the task
     * with no params and returns true. An AsyncTask instance can be executed only once, so callers
     * must pass a fresh task each time.
     */
    public boolean executeTaskIfInternetEnabled(AsyncTask asyncTask, boolean showDialog) {
        if ((asyncTask != null) && NetworkUtils.hasInternet(this)) {
            if (showDialog) {
                // The dialog is not cancelable, so it stays on screen until hideProgressDialog is
                // called; this method never hides it.
                showProgressDialog(R.string.data_sending);
            }
            asyncTask.execute();
            return true;
        } else {
            showToast(R.string.no_internet_error);
            return false;
        }
    }
}
