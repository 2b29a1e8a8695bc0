/*
 * Runs the driver's main screen. It shows the shift status kept by StatusHelper, the cached
 * balance, rating, today's income, tariff and nearby-car count, and lets the driver go online or
 * pause, call the hotline, take a guided tour or log out. onCreate binds the views and starts
 * background loads. onResume registers broadcast receivers whose callbacks re-read the cache and
 * refresh widgets, and onPause unregisters them. Status changes come back through onStatusChanged,
 * where no remaining cancellations or a deleted driver take precedence over the status itself. A
 * balance under MIN_BALANCE_CREDIT forces OFFLINE.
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
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jalberix.android.driver.R;
import com.jalberix.android.driver.asynctasks.LogoutAsyncTask;
import com.jalberix.android.driver.asynctasks.UpdateDriverStatusAsyncTask;
import com.jalberix.android.driver.asynctasks.UpdateGcmAsyncTask;
import com.jalberix.android.driver.asynctasks.callbacks.OperationResultHandler;
import com.jalberix.android.driver.asynctasks.callbacks.ResultHandler;
import com.jalberix.android.driver.base.BaseActivity;
import com.jalberix.android.driver.base.BaseApplication;
import com.jalberix.android.driver.base.Config;
import com.jalberix.android.driver.entities.BalanceAndRating;
import com.jalberix.android.driver.entities.DriverStatus;
import com.jalberix.android.driver.entities.DriversNearMe;
import com.jalberix.android.driver.entities.generic.StringFloatMap;
import com.jalberix.android.driver.enums.Status;
import com.jalberix.android.driver.fragments.LocationDialog;
import com.jalberix.android.driver.fragments.TariffsDialog;
import com.jalberix.android.driver.interfaces.StatusListener;
import com.jalberix.android.driver.network.DriverApi;
import com.jalberix.android.driver.services.LoadBalanceAndRatingService;
import com.jalberix.android.driver.services.LoadCarsByCarClassService;
import com.jalberix.android.driver.services.LoadOrderService;
import com.jalberix.android.driver.utils.BuildUtils;
import com.jalberix.android.driver.utils.CancellationsHelper;
import com.jalberix.android.driver.utils.CarClassUtils;
import com.jalberix.android.driver.utils.DeletedDriverHelper;
import com.jalberix.android.driver.utils.Log;
import com.jalberix.android.driver.utils.NetworkUtils;
import com.jalberix.android.driver.utils.StatusHelper;
import com.jalberix.android.driver.utils.alertdialog.AlertDialogCompat;
import com.jalberix.android.driver.utils.alertdialog.BonusesDialog;
import com.jalberix.android.driver.utils.tour.MainScreenGuideSteps;
import com.jalberix.android.driver.utils.tour.Tour;
import com.jalberix.android.driver.views.BalanceLabel;
import com.jalberix.android.driver.views.InfoButton;

/**
 * Главное окно приложения
 */
public class MainActivity extends BaseActivity implements TariffsDialog.ICallback, Tour.TourListener, StatusListener, LocationDialog.Callback {
    private static final String TAG = "MainActivity";

    /**
     * A rounded balance below this, meaning any negative value, gets the error style on the label
     * and the low-balance dialog, but going online is still allowed.
     */
    public static final int MIN_BALANCE = 0;
    /**
     * Credit floor. Below it (e.g. -21) the status is forced to OFFLINE and the online button is
     * disabled. -20 itself passes because the test is strict.
     */
    public static final int MIN_BALANCE_CREDIT = -20;

    private Button onlineButton;
    private Button callButton;
    private TextView messageTextView;

    private BalanceLabel balanceLabel;

    private RatingBar ratingBar;

    private StatusHelper statusHelper;

    /**
     * Non-null only while a logout request is running. logoutAndClearApp uses it to skip a second
     * request, and the result handler clears it.
     */
    private LogoutAsyncTask logoutAsyncTask;

    private InfoButton todayIncomeInfoButton;
    private InfoButton tariffInfoButton;

    /**
     * Keeps the automatic-time toast to one showing per activity instance, however often ONLINE is
     * entered.
     */
    private boolean toastShowed;

    private void setMessageText(int id) {
        setMessageText(getString(id));
    }

    private void setMessageText(String message) {
        messageTextView.setText(message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the field is already set for anything the base
        // class's onCreate reaches on this activity.
        statusHelper = StatusHelper.getInstance(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        onlineButton = (Button) findViewById(R.id.online);
        callButton = (Button) findViewById(R.id.call_button);
        setupCallButton();
        messageTextView = (TextView) findViewById(R.id.status_text);
        balanceLabel = (BalanceLabel) findViewById(R.id.balance);
        todayIncomeInfoButton = (InfoButton) findViewById(R.id.today_income);
        tariffInfoButton = (InfoButton) findViewById(R.id.tariff);
        ratingBar = (RatingBar) findViewById(R.id.rating);

        todayIncomeInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openIncomes();
            }
        });

        // Re-applies the persisted status through setStatus at start-up.
        statusHelper.setStatus(statusHelper.getStatus());

        setupTestInfo();
        setupTariffButton();

        // Both loads run in the background. Their results reach the screen through the receivers
        // registered in onResume, which re-read the cache.
        LoadBalanceAndRatingService.load(this);
        LoadOrderService.loadCurrentOrder(this);

        showBonusesDialogIfNeeded();

        // A driver starting OFFLINE with internet and GPS on moves straight to WAITING_LOCATION.
        // If either is off, checkInternetAndGps shows its dialog and the status stays OFFLINE.
        if (statusHelper.getStatus() == Status.OFFLINE && checkInternetAndGps()) {
            statusHelper.setStatus(Status.WAITING_LOCATION);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Redraws the display for the current status as if it had just changed, and clears the
        // application's processing order.
        statusHelper = StatusHelper.getInstance(this);
        onStatusChanged(statusHelper.getStatus());
        getBaseApplication().setProcessingOrder(null, false);

        showBonusesDialogIfNeeded();
    }

    private void showBonusesDialogIfNeeded() {
        BonusesDialog.showIfNeeded(this);
    }

    @Override
    public void onFundsAdded(int balanceDiff, int newBalance) {
        super.onFundsAdded(balanceDiff, newBalance);
        updateBalanceAndRating();
    }

    @Override
    public void onLostLocationDialogDismissed(DialogFragment dialog) {
        super.onLostLocationDialogDismissed(dialog);
    }

    /**
     * Enables the hotline button only on devices that have a phone type. With PHONE_TYPE_NONE it
     * stays disabled with no listener, and a missing call_button view is skipped.
     */
    private void setupCallButton() {
        final TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        if (callButton != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            callButton.setEnabled(true);
            callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    call_hotline(v);
                }
            });
        } else if (callButton != null) {
            callButton.setEnabled(false);
        }
    }

    /**
     * On non-release builds only, fills the hidden test panel with a code-version number and a
     * host string, then makes the panel visible.
     */
    private void setupTestInfo() {
        if (!BuildUtils.isRelease()) {
            TextView codeVersionTextView = (TextView) findViewById(R.id.code_version);
            TextView hostTextView = (TextView) findViewById(R.id.host);
            codeVersionTextView.setText(String.valueOf(32));
            hostTextView.setText("http://driver-host.example");

            findViewById(R.id.test_info).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads today's income from the cache under its key. A missing entry is shown as 0.
     */
    private void updateTodayIncome() {
        Integer income = getBaseApplication().getCacheUtils().load("bbd", Integer.class);
        if (income == null) {
            income = 0;
        }

        todayIncomeInfoButton.setText(String.valueOf(income));
    }

    /**
     * Titles the tariff button with the current car class name and shows that class's tariff to
     * one decimal, e.g. 12.345 shows as 12.3. String.format uses the default locale, so the
     * separator may be a comma. The tariffs dialog is wired only when more than one class is
     * cached. The method ends by refreshing the car count, and tariffChosen calls it again.
     */
    private void setupTariffButton() {
        final StringFloatMap tariffs = getBaseApplication().getCacheUtils().loadTariffs();
        final String carClass = getBaseApplication().getCacheUtils().loadCurrentClass();

        tariffInfoButton.setTitle(getString(R.string.tariff_s, CarClassUtils.resolveCarClassNameString(this, carClass)));

        tariffInfoButton.setText(String.format("%.1f", tariffs.get(carClass)));

        if (tariffs.keySet().size() > 1) {
            tariffInfoButton.setEnabled(true);

            tariffInfoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TariffsDialog tariffsDialog = TariffsDialog.forInfoButton(tariffInfoButton);
                    tariffsDialog.show(getSupportFragmentManager(), "tariffs_dialog");
                }
            });
        }

        updateCarsNumberLabel();
    }

    /**
     * Shows how many cars of the current class are near the driver. Until counts are cached, the
     * label is left as it was.
     */
    private void updateCarsNumberLabel() {
        final DriversNearMe driversNearMe = getBaseApplication().getCacheUtils().loadCarsNumbers();

        if (driversNearMe != null) {
            final String currentClass = getBaseApplication().getCacheUtils().loadCurrentClass();
            final int number = driversNearMe.get(currentClass);
            tariffInfoButton.setLabel(String.valueOf(number));
            // Visible while online and gone otherwise, as onTourEnded sets it. The offline and
            // error paths always hide it.
            final int labelVisibility = statusHelper.isOnline() ? InfoButton.LABEL_VISIBLE : InfoButton.LABEL_GONE;
            tariffInfoButton.setLabelVisible(labelVisibility);
        }
    }

    /**
     * ACTION_CALL dials the number directly instead of opening the dialer, which needs the
     * CALL_PHONE permission.
     */
    public void call_hotline(View view) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + Config.HOTLINE_NUMBER));
        startActivity(callIntent);
    }

    /**
     * Handler for the online button. The connectivity check is skipped when the driver is already
     * online. ONLINE becomes PAUSE locally with no server call. WAITING_LOCATION reopens the
     * location dialog. Any other status, such as OFFLINE or PAUSE, sends DriverStatus.AVAILABLE to
     * the server.
     */
    public void online(View view) {
        if (statusHelper.isOnline() || checkInternetAndGps()) {
            final Status status = statusHelper.getStatus();
            if (status == Status.ONLINE) {
                statusHelper.setStatus(Status.PAUSE);
            } else if (status == Status.WAITING_LOCATION) {
                LocationDialog.show(this);
            } else {
                UpdateDriverStatusAsyncTask task = new UpdateDriverStatusAsyncTask(getDriverApi(), new OperationResultHandler() {
                    @Override
                    public void onResult(DriverApi.OperationResult operationResult) {
                        hideProgressDialog();

                        // HAS_ORDER still counts as a successful switch to available, so the
                        // status moves forward in both cases.
                        final boolean online = operationResult == DriverApi.OperationResult.SUCCESS
                                || operationResult == DriverApi.OperationResult.HAS_ORDER;

                        if (online) {
                            // Coming back from PAUSE goes straight to ONLINE. From any other
                            // status the driver passes through WAITING_LOCATION, which
                            // onStatusChanged answers with the location dialog.
                            if (status != Status.PAUSE) {
                                statusHelper.setStatus(Status.WAITING_LOCATION);
                            } else {
                                statusHelper.setStatus(Status.ONLINE);
                            }
                        }

                        // FAIL and UNAUTHORIZED leave the status unchanged, and UNAUTHORIZED also
                        // swaps this screen for the login screen. Results not listed, such as
                        // SUCCESS, need nothing beyond the status change above.
                        switch (operationResult) {
                            case FAIL:
                                showToast(R.string.error);
                                break;
                            case UNAUTHORIZED:
                                showToast(R.string.not_authorized);
                                finish();
                                startActivity(new Intent(getBaseApplication(), LoginActivity.class));
                                break;
                            case HAS_ORDER:
                                Log.i(TAG, "Found current order");
                                showToast(R.string.you_have_an_order);
                                // Fetches the order the server reported for this driver.
                                LoadOrderService.loadCurrentOrder(getApplicationContext());
                                break;
                        }

                    }
                }, DriverStatus.AVAILABLE);

                executeTaskIfInternetEnabled(task, true);
            }
        }
    }

    @Override
    public void onCancel() {
        // Interface callback that drops the driver back to OFFLINE.
        statusHelper.setStatus(Status.OFFLINE);
    }

    /**
     * Checks run in a fixed order: zero remaining cancellations first, then a deleted driver, and
     * only then the status. The first two disable the online button, and nothing in this method
     * enables it again; updateBalanceAndRating does that.
     */
    @Override
    public void onStatusChanged(Status status) {
        final BaseApplication app = getBaseApplication();
        final CancellationsHelper cancellationsHelper = CancellationsHelper.getInstance(app);
        if (cancellationsHelper.getCancellations() == 0) {
            showNoCancellations();
        } else if (DeletedDriverHelper.isDeleted(getBaseApplication())) {
            setMessageText(R.string.driver_deleted);
            tariffInfoButton.setLabelVisible(InfoButton.LABEL_GONE);
            onlineButton.setEnabled(false);
        } else {
            // The selected state follows isOnline, but the PAUSE case below overrides it to
            // unselected.
            onlineButton.setSelected(statusHelper.isOnline());

            switch (status) {
                case PAUSE:
                    setMessageText(R.string.you_are_paused);
                    onlineButton.setSelected(false);
                    break;
                case ONLINE:
                    setMessageText(R.string.wait_for_order);
                    // Each time ONLINE is entered, refreshes the nearby-car counts and sends the
                    // GCM registration again. The counts arrive through carsNumberLoadedReceiver.
                    LoadCarsByCarClassService.load(this, true);
                    updateGcm();

                    // If automatic time is off and setAutoTime cannot turn it on, a centred long
                    // toast asks the driver to enable it, once per instance.
                    if (!app.isAutoTime()) {
                        if (!app.setAutoTime()) {
                            if (!toastShowed) {
                                toastShowed = true;

                                Toast toast = Toast.makeText(app, R.string.message_automatic_time, Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        }
                    }
                    break;
                case WAITING_LOCATION:
                    // Without internet the dialog is skipped. When the connection returns,
                    // networkConnectionChanged calls back into this method and shows it then.
                    if (NetworkUtils.hasInternet(this)) {
                        LocationDialog.show(this);
                    }
                    break;
                case OFFLINE:
                    setMessageText(R.string.you_are_offline);
                    tariffInfoButton.setLabelVisible(InfoButton.LABEL_GONE);
                    break;
            }
        }
    }

    /**
     * Called from onStatusChanged and from the no-cancellations broadcast. It shows the dialog and
     * blocks going online at once.
     */
    private void showNoCancellations() {
        CancellationsHelper.showNoCancellationDialog(this);
        setMessageText(R.string.no_cancellations);
        tariffInfoButton.setLabelVisible(InfoButton.LABEL_GONE);
        onlineButton.setEnabled(false);
    }

    /**
     * On reconnect, the whole status display is rebuilt. On loss, the button shows unselected and
     * the no-connection dialog appears, but the stored status is not changed.
     */
    @Override
    public void networkConnectionChanged(boolean hasNetwork) {
        if (hasNetwork) {
            onStatusChanged(statusHelper.getStatus());
        } else {
            onlineButton.setSelected(false);
            setMessageText(R.string.no_internet_error);
            tariffInfoButton.setLabelVisible(InfoButton.LABEL_GONE);
            showNoConnectionDialog();
        }
    }

    /**
     * Returns true only when both internet and GPS are on. Internet is checked first, so with no
     * network only the connection dialog appears and GPS is not looked at.
     */
    private boolean checkInternetAndGps() {
        boolean result = false;
        if (checkNetworkConnection()) {
            if (!NetworkUtils.hasGPS(this)) {
                showLocationDialog(R.string.gps_is_off, R.string.do_you_want_to_enable_gps);
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Shows the no-connection dialog whenever it returns false.
     */
    private boolean checkNetworkConnection() {
        boolean result = true;
        if (!NetworkUtils.hasInternet(this)) {
            showNoConnectionDialog();
            result = false;
        }
        return result;
    }

    private void updateGcm() {
        // Runs with no result handler and passes false where the status and logout requests pass
        // true.
        final UpdateGcmAsyncTask task = new UpdateGcmAsyncTask(getDriverApi(), null, getBaseApplication());
        executeTaskIfInternetEnabled(task, false);
    }

    /**
     * Each receiver ignores the intent's contents and re-reads the cache to refresh its widget.
     */
    private BroadcastReceiver todayIncomeLoadedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTodayIncome();
        }
    };

    private BroadcastReceiver carsNumberLoadedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateCarsNumberLabel();
        }
    };

    private BroadcastReceiver balanceAndRatingLoadedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateBalanceAndRating();
        }
    };

    /**
     * Registered through CancellationsHelper. It blocks going online as soon as the broadcast
     * arrives.
     */
    private BroadcastReceiver noCancellationsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showNoCancellations();
        }
    };

    /**
     * Rounds the cached balance to an int, then applies the two thresholds. Example: -20.4 rounds
     * to -20, which shows the error style and the low-balance dialog but keeps the button enabled.
     * -20.6 rounds to -21, which forces OFFLINE. Does nothing until a balance has been cached.
     */
    private void updateBalanceAndRating() {
        final BalanceAndRating balanceAndRating = getBaseApplication().getCacheUtils().loadBalanceAndRating();

        if (balanceAndRating != null) {
            final int balance = Math.round(balanceAndRating.getBalance());
            final float rating = balanceAndRating.getRating();

            balanceLabel.setBalance(balance);
            balanceLabel.setShowError(balance < MIN_BALANCE);
            ratingBar.setRating(rating);

            if (balance < MIN_BALANCE_CREDIT) {
                if (statusHelper.getStatus() != Status.OFFLINE) {
                    statusHelper.setStatus(Status.OFFLINE);
                }
                // low_balance_tip takes MIN_BALANCE_CREDIT as its format argument.
                setMessageText(String.format(getString(R.string.low_balance_tip), MIN_BALANCE_CREDIT));
                onlineButton.setEnabled(false);
            } else {
                if (balance < MIN_BALANCE) {
                    showLowBalanceDialog();
                }
                onlineButton.setEnabled(true);
                // After re-enabling the button, replays the connection state. With internet,
                // onStatusChanged can still disable the button for no cancellations or a deleted
                // driver. Without it, the no-internet display is shown.
                networkConnectionChanged(NetworkUtils.hasInternet(this));
            }
        }
    }

    /**
     * Cached values are re-read here because broadcasts sent while the receivers were unregistered
     * do not reach them.
     */
    @Override
    protected void onResume() {
        super.onResume();

        updateTodayIncome();
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(todayIncomeLoadedReceiver, new IntentFilter("income_loaded"));

        LoadCarsByCarClassService.register(this, carsNumberLoadedReceiver);
        LoadBalanceAndRatingService.register(this, balanceAndRatingLoadedReceiver);
        CancellationsHelper.registerNoCancellationsReceiver(this, noCancellationsReceiver);

        statusHelper.registerStatusListener(this);

        updateBalanceAndRating();

        // Starts the cancellations load only after the receivers are registered, so its outcome
        // can reach this screen.
        CancellationsHelper.getInstance(getBaseApplication()).load();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(todayIncomeLoadedReceiver);
        LoadCarsByCarClassService.unregister(this, carsNumberLoadedReceiver);
        LoadBalanceAndRatingService.unregister(this, balanceAndRatingLoadedReceiver);
        unregisterReceiver(noCancellationsReceiver);
        statusHelper.unregisterStatusListener(this);

        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back is refused while online. Otherwise the screen closes with the logged-out flag
        // cleared, so closing it this way is not a logout.
        if (statusHelper.isOnline()) {
            showToast(R.string.error_need_to_be_offline);
        } else {
            getBaseApplication().setUserHasBeenLoggedOut(false);
            finish();
        }
    }

    /**
     * Yes checks isOnline again because the status can change while the dialog is open.
     */
    public void showExitDialog() {
        final AlertDialogCompat.Builder builder = new AlertDialogCompat.Builder();
        builder.setMessage(R.string.do_you_really_want_to_exit)
                .setPositiveButton(R.string.button_yes, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        builder.getDialog().dismiss();
                        if (statusHelper.isOnline()) {
                            showToast(R.string.error_need_to_be_offline);
                        } else {
                            logoutAndClearApp();
                        }
                    }
                })
                .setNegativeButton(R.string.button_no, null)
                .create().show(getSupportFragmentManager(), "Exit");
    }

    /**
     * Marks the user logged out and goes OFFLINE locally before the server call. The screen closes
     * only when the result is true; otherwise it stays open with the flag still set. A call made
     * while a request is running is ignored.
     */
    private void logoutAndClearApp() {
        getBaseApplication().setUserHasBeenLoggedOut(true);
        statusHelper.setStatus(Status.OFFLINE);
        if (logoutAsyncTask == null) {
            logoutAsyncTask = new LogoutAsyncTask(getDriverApi(), new ResultHandler<Boolean>() {
                @Override
                public void onResult(Boolean ok) {
                    logoutAsyncTask = null;
                    if (ok) {
                        finish();
                    }
                }
            });
            executeTaskIfInternetEnabled(logoutAsyncTask, true);
        }
    }

    /**
     * Fragment tag that also keeps low-balance dialogs from stacking, since showLowBalanceDialog
     * looks it up first.
     */
    private static final String LOW_BALANCE_DIALOG = "low balance";

    /**
     * Показывает диалог о низком балансе, если он ещё не показан.
     */
    public void showLowBalanceDialog() {
        final Fragment dialog = getSupportFragmentManager().findFragmentByTag(LOW_BALANCE_DIALOG);

        if (dialog == null) {
            final AlertDialogCompat.Builder dialogBuilder = new AlertDialogCompat.Builder();

            // The message format receives MIN_BALANCE, then MIN_BALANCE_CREDIT, in that order.
            dialogBuilder.setMessage(String.format(getString(R.string.dialog_low_balance), MIN_BALANCE, MIN_BALANCE_CREDIT))
                    .setPositiveButton(R.string.button_ok, null)
                    .create()
                    .show(getSupportFragmentManager(), LOW_BALANCE_DIALOG);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Unknown item ids return false so they fall through to default menu handling.
        boolean ok = true;
        switch (item.getItemId()) {
            case R.id.menu_history:
                openHistory();
                break;
            case R.id.menu_profile:
                openProfile();
                break;
            case R.id.menu_send_error:
                openSendError();
                break;
            case R.id.menu_exit:
                exit();
                break;
            default:
                ok = false;
                break;
        }

        return ok;
    }

    @Override
    public void tariffChosen(DialogFragment dialog, String carClass) {
        // Rebuilds the button from the cache rather than from the carClass argument.
        setupTariffButton();
    }

    public void menu(View v) {
        // Click handler that lets a layout button open the options menu.
        openOptionsMenu();
    }

    public void info(View v) {
        // The tour's own label is visible during the tour; onTourEnded sets the tariff's back
        // according to the online status.
        tariffInfoButton.setLabelVisible(InfoButton.LABEL_GONE);

        showLabelForTour(true);
        // Guide steps follow MainScreenGuideSteps declaration order over the root RelativeLayout,
        // and this activity gets onTourEnded when the tour ends.
        final Tour tour = new Tour((RelativeLayout) findViewById(R.id.root_relative_layout), MainScreenGuideSteps.values(), this);
        tour.start();
    }

    public void exit() {
        // Only ONLINE blocks here, while onBackPressed and the exit dialog's Yes button test
        // isOnline.
        if (statusHelper.getStatus() == Status.ONLINE) {
            showToast(R.string.error_need_to_be_offline);
        } else {
            showExitDialog();
        }
    }

    public void openHistory() {
        startActivity(new Intent(this, HistoryActivity.class));
    }

    public void openIncomes() {
        startActivity(new Intent(this, StatisticsActivity.class));
    }

    public void openProfile() {
        startActivity(new Intent(this, ProfileActivity.class));
    }

    public void openSendError() {
        startActivity(new Intent(this, SendErrorActivity.class));
    }

    @Override
    public void onTourEnded() {
        showLabelForTour(false);
        final boolean offline = !statusHelper.isOnline();
        tariffInfoButton.setLabelVisible(offline ? InfoButton.LABEL_GONE : InfoButton.LABEL_VISIBLE);
    }

    /**
     * Toggles the extra label that is shown only while the tour runs.
     */
    private void showLabelForTour(boolean show) {
        findViewById(R.id.tour_label_button).setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
