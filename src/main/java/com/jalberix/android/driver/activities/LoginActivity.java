/*
 * Runs the sign-in screen. The phone field is masked, and the login button is enabled only when
 * the mask is full and a password is typed. Saved credentials are filled in and can be submitted
 * automatically. A login runs a LoginAsyncTask, and loginResultHandler routes its outcome to the
 * main screen, an inline error, a toast or a follow-up dialog such as car choice or an update
 * prompt. Password recovery chains an SMS request dialog into a code-and-new-password dialog and
 * then retries the login. The open recovery dialog is tracked in currentShowedDialog so that
 * onResume can rebuild it.
 */
package com.jalberix.android.driver.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalberix.android.driver.R;
import com.jalberix.android.driver.asynctasks.GetSMSForRecoveryAsyncTask;
import com.jalberix.android.driver.asynctasks.LoginAsyncTask;
import com.jalberix.android.driver.asynctasks.PasswordRecoveryAsyncTask;
import com.jalberix.android.driver.asynctasks.callbacks.LoginResultHandler;
import com.jalberix.android.driver.asynctasks.callbacks.ResultHandler;
import com.jalberix.android.driver.base.BaseActivity;
import com.jalberix.android.driver.base.UserCredentials;
import com.jalberix.android.driver.fragments.ChooseCarDialog;
import com.jalberix.android.driver.network.DriverApi;
import com.jalberix.android.driver.services.LoadBalanceAndRatingService;
import com.jalberix.android.driver.services.LoadTodayIncomeService;
import com.jalberix.android.driver.utils.CancellationsHelper;
import com.jalberix.android.driver.utils.GCMUtils;
import com.jalberix.android.driver.utils.LicenseDialogUtil;
import com.jalberix.android.driver.utils.MaskedEditTextHelper;
import com.jalberix.android.driver.utils.NetworkUtils;
import com.jalberix.android.driver.utils.SoftKeyboardUtils;
import com.jalberix.android.driver.utils.alertdialog.AlertDialogCompat;

/**
 * Activity for enter a Taxi Driver App
 * <b>Methods:</b><ul type="circle">
 *          <li><code>login(View)<code></li>
 *          <li><code>attemptLogin()<code></li>
 *          <li><code>error(int)<code></li></ul>
 */
public class LoginActivity extends BaseActivity implements ChooseCarDialog.IChooseCarDialogCallback {
    /**
     * Fragment tags for the two recovery dialogs; each string equals the name of its DIALOG_TYPE
     * constant, which showCurrentDialogIfNeeded relies on to find the fragment by enum name.
     */
    private static final String TAG_SHOW_SMS_CODE_DIALOG = "TAG_SHOW_SMS_CODE_DIALOG";
    private static final String TAG_SHOW_RECOVERY_DIALOG = "TAG_SHOW_RECOVERY_DIALOG";

    /**
     * Which recovery dialog is open, if any; set when a dialog is shown and reset to NONE on
     * dismissal, on success, on any text edit and when leaving for the main screen.
     */
    private DIALOG_TYPE currentShowedDialog = DIALOG_TYPE.NONE;

    private EditText loginEditText;
    private EditText passwordEditText;
	private Button loginButton;
    private TextView errorTextView;

    private ImageView logoImageView;

    private MaskedEditTextHelper maskedEditTextHelper;

    /**
     * Credentials of the last attempt, kept so that a repeat with a chosen car and the save on
     * success use the same values as the first request.
     */
    private String login;
    private String password;

    /**
     * Non-null while a login request is in flight; attemptLogin refuses to start another, and the
     * result handler clears it first thing.
     */
    private LoginAsyncTask loginAsyncTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A second instance that is not the task root closes at once without binding any views, so
        // later code that touches the views must tolerate them being null.
        if(!isTaskRoot()){
            finish();
        }else{
            setContentView(R.layout.activity_login);

            loginEditText = (EditText) findViewById(R.id.login);
            passwordEditText = (EditText) findViewById(R.id.password);
            loginButton = (Button) findViewById(R.id.auth_enter_button);
            errorTextView = (TextView) findViewById(R.id.error);
            logoImageView = (ImageView) findViewById(R.id.logo);

            // The mask has eleven digit slots; maskFilled on this helper is what gates the login
            // button, and getCleanText supplies the login sent to the server.
            maskedEditTextHelper = new MaskedEditTextHelper('#', "# (##) ### ## ##");
            maskedEditTextHelper.setUp(loginEditText);

            // Both fields share one watcher, so any edit re-evaluates the button and clears a
            // shown error.
            loginEditText.addTextChangedListener(textWatcher);
            passwordEditText.addTextChangedListener(textWatcher);
            passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean result = false;

                    // Only the Done action triggers a login and consumes the event; other actions
                    // return false and keep their default handling.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        login(null);
                        result = true;
                    }

                    return result;
                }
            });

            // Runs after the watchers are attached, so setting the saved text also updates the
            // button state.
            fillFields();

            // Hides the logo while the soft keyboard is open so that the form fits on screen, and
            // shows it again when the keyboard closes.
            SoftKeyboardUtils.observeSoftKeyBoard(this, new SoftKeyboardUtils.OnSoftKeyBoardHideListener() {
                @Override
                public void onSoftKeyBoardVisible(boolean visible) {
                    if (visible){
                        logoImageView.setVisibility(View.GONE);
                    }else{
                        logoImageView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Same logo rule for a hardware keyboard; any other hardKeyboardHidden value leaves the
        // logo as it is.
        if(newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO){
            logoImageView.setVisibility(View.GONE);
        } else if(newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES){
            logoImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the error text and the error icons on both fields, and also forgets the tracked
     * recovery dialog, because the text watcher calls this on every edit.
     */
    private void removeError() {
        currentShowedDialog = DIALOG_TYPE.NONE;
        errorTextView.setVisibility(View.GONE);
        loginEditText.setCompoundDrawables(null, null, null, null);
        passwordEditText.setCompoundDrawables(null, null, null, null);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
        // Fires on each keystroke and on programmatic setText, such as when saved credentials are
        // filled in or the new password is set after recovery.
        @Override public void afterTextChanged(Editable s) {
            updateLoginButton();
            removeError();
        }
    };

    private void updateLoginButton(){
        if (loginButton != null) {
            // The button is enabled only when every mask slot is filled and the password is
            // non-empty; the null check covers an instance that finished in onCreate before
            // binding views.
            loginButton.setEnabled(maskedEditTextHelper.maskFilled() && !passwordEditText.getText().toString().equals(""));
        }
    }

    @Override
    protected void onResume() {
        updateLoginButton();
        super.onResume();
        GCMUtils.checkPlayServices(this);
        // If a tracked recovery dialog is still attached after a pause or recreation, it is
        // replaced with a fresh one.
        showCurrentDialogIfNeeded(currentShowedDialog);
    }

    /**
     * This method takes saved credentials, fills UI fields
     * and logs in automatically when possible
     *
     */
    public void fillFields(){
        final UserCredentials userCredentials = getBaseApplication().loadUserCredentials();

        if(userCredentials != null){
            loginEditText.setText(userCredentials.login);
            passwordEditText.setText(userCredentials.password);
            // Auto-login happens only when saved credentials exist, the license dialog has already
            // been shown and the user did not log out explicitly; otherwise the fields are only
            // prefilled.
            if(LicenseDialogUtil.dialogWasShown(this) && !getBaseApplication().isUserHasBeenLoggedOut()){
                login(null);
            }
        }
    }

    /**
     * Starts the income and balance loads before opening the main screen, then clears the back
     * stack down to it and finishes, so Back does not return here.
     */
    private void nextActivity(){
        currentShowedDialog = DIALOG_TYPE.NONE;
        LoadTodayIncomeService.load(this);
        LoadBalanceAndRatingService.load(this);
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Public with a View parameter so it can serve as a layout click handler; internal callers
     * pass null.
     */
    public void login(View view){
        if(!NetworkUtils.hasInternet(this)){
            showNoConnectionDialog();
            return;
        }
        attemptLogin();
    }

    private void attemptLogin() {
        // The null guard drops repeated taps while a request is pending; the field is nulled in
        // loginResultHandler, so a new attempt is possible after every result.
        if (loginAsyncTask == null) {
            removeError();
            // The masked field's clean text is stored as login; this value is later saved on
            // success and reused for car selection.
            login = maskedEditTextHelper.getCleanText();
            password = passwordEditText.getText().toString();

            loginAsyncTask = new LoginAsyncTask(getBaseApplication(), loginResultHandler, login, password);
            this.executeTaskIfInternetEnabled(loginAsyncTask, true);
        }
    }

    /**
     * Marks both fields with an error icon, shows the message, and moves focus with the keyboard
     * to the password field so it can be retyped.
     */
    private void error(int res){
        loginEditText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_error), null, null, null);
        passwordEditText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_error), null, null, null);

        errorTextView.setText(res);
        errorTextView.setVisibility(View.VISIBLE);
        passwordEditText.requestFocus();
        showSoftKeyboard(passwordEditText);
    }

    private void showFirstLaunchMsg() {
    }

    private void showVersionUpdate() {

        AlertDialogCompat.Builder builder = new AlertDialogCompat.Builder();
        builder.setMessage(R.string.please_update_application)
                .setPositiveButton(R.string.button_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.jalberix.android.driver"));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        LoginActivity.this.startActivity(intent);
                        builder.getDialog().dismiss();
                    }
                })
                .setNegativeButton(R.string.button_cancel, null);
        // The OK button opens the store page for the app and dismisses the dialog; Cancel just
        // closes it.
        builder.create().show(getSupportFragmentManager(), "VersionUpdate");
    }

    @Override
    public void choose(DialogFragment dialogFragment, String carNumber) {
        dialogFragment.dismiss();
        carNumberChosen(carNumber);
    }

    /**
     * Stores the credentials again before opening the car picker, so carNumberChosen and the
     * SUCCESS save use them.
     */
    private void showChooseCarDialog(String login, String password){
        this.login = login;
        this.password = password;
        ChooseCarDialog chooseCarDialog = new ChooseCarDialog();
        chooseCarDialog.show(getSupportFragmentManager(), "chooseCar");
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }


    public void carNumberChosen(String carNumber){
        // This call has no in-flight guard and overwrites loginAsyncTask. It resends the stored
        // login and password with the car number through the five-argument constructor.
        loginAsyncTask = new LoginAsyncTask(getBaseApplication(), loginResultHandler, getLogin(), getPassword(), carNumber);
        executeTaskIfInternetEnabled(loginAsyncTask, true);
    }

    private LoginResultHandler loginResultHandler = new LoginResultHandler() {
        @Override
        public void onResult(DriverApi.LoginResult loginResult) {
            // Cleared before the switch so that any branch, including a retry after an error, can
            // start a new login.
            loginAsyncTask = null;
            switch (loginResult){
                case SUCCESS:
                    // Credentials are saved only after a successful login, so a wrong password
                    // never replaces stored ones.
                    getBaseApplication().saveUserCredentials(getLogin(), getPassword());
                    nextActivity();
                    break;
                case UNAUTHORIZED:
                    // Every branch except SUCCESS calls hideProgressDialog before showing its own
                    // feedback; SUCCESS leaves the screen instead.
                    hideProgressDialog();
                    error(R.string.error_password_incorrect);
                    break;
                case FAIL:
                    hideProgressDialog();
                    showToast(R.string.error);
                    break;
                // The account has several cars, so the user must pick one, and the login then
                // reruns through choose and carNumberChosen.
                case MULTIPLE_CARS:
                    hideProgressDialog();
                    showChooseCarDialog(getLogin(), getPassword());
                    break;
                case NO_CARS_OR_BAD_CAR_NUMBER:
                    hideProgressDialog();
                    showToast(R.string.you_have_no_car_or_wrong_car_number);
                    break;
                case OLD_API:
                    hideProgressDialog();
                    showVersionUpdate();
                    break;
                case NO_CANCELLATIONS:
                    hideProgressDialog();
                    CancellationsHelper.showNoCancellationDialog(getSupportFragmentManager());
                    break;
                case DELETED:
                    hideProgressDialog();
                    showDeletedDialog();
                    break;
            }
        }
    };

    /**
     * Non-cancelable notice that the driver account was deleted; only OK closes it, and the user
     * stays on this screen.
     */
    private void showDeletedDialog(){
        final AlertDialogCompat.Builder builder = new AlertDialogCompat.Builder()
                .setMessage(R.string.driver_deleted)
                .setCancelable(false);
        builder.setPositiveButton(R.string.button_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.getDialog().dismiss();
            }
        }).create().show(getSupportFragmentManager(), "deleted");
    }

    public void recoverPassword(View v){
        final String phone = maskedEditTextHelper.getCleanText();
        // Only emptiness is checked here, so a partly typed number still reaches the recovery
        // request, unlike the login button, which needs a full mask.
        if(TextUtils.isEmpty(phone)){
            loginEditText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_error), null, null, null);
            errorTextView.setText(getString(R.string.enter_phone_number));
            errorTextView.setVisibility(View.VISIBLE);
            loginEditText.requestFocus();
        }else{
            showRecoveryAlert(phone);
        }
    }

    private void showEnterShortPasswordAndPasswordDialog(final String phone){
        View v = getLayoutInflater().inflate(R.layout.dialog_recovery, null);

        final EditText shortPassEditText = (EditText) v.findViewById(R.id.short_code);
        final EditText newPassEditText = (EditText) v.findViewById(R.id.new_pass);
        final EditText newPass2EditText = (EditText) v.findViewById(R.id.new_pass2);
        // The state is marked before the dialog is shown, so a resume while it is open rebuilds it
        // for the same phone.
        currentShowedDialog = DIALOG_TYPE.TAG_SHOW_SMS_CODE_DIALOG;

        final AlertDialogCompat.Builder builder = new AlertDialogCompat.Builder();
        builder.setContentView(v).setPositiveButton(R.string.button_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change();
            }

            private void change(){
                final String shortPass = shortPassEditText.getText().toString();
                final String newPass = newPassEditText.getText().toString();
                final String newPass2 = newPass2EditText.getText().toString();

                // The && chain stops at the first empty field, so only that field gets an error;
                // for example, with the code empty, the two password fields are not checked.
                boolean canChange = check(shortPassEditText, shortPass)
                        && check(newPassEditText, newPass)
                        && check(newPass2EditText, newPass2);

                // The match check runs only when all three fields are filled, so it never stacks
                // on a required-field error.
                if(canChange && !newPass.equals(newPass2)){
                    newPass2EditText.setError("Пароли не совпадают");
                    canChange = false;
                }

                if(canChange){
                    PasswordRecoveryAsyncTask asyncTask = new PasswordRecoveryAsyncTask(getDriverApi(), new ResultHandler<Boolean>() {
                        @Override
                        public void onResult(Boolean result) {
                            hideProgressDialog();
                            currentShowedDialog = DIALOG_TYPE.NONE;
                            builder.getDialog().dismiss();
                            if(result){
                                // After a successful reset, the new password is put into the
                                // field, which also refreshes the button, and the login is retried
                                // with the masked phone and that password.
                                passwordEditText.setText(newPass);
                                showToast(R.string.password_changed);
                                attemptLogin();
                            }else{
                                // On failure the dialog is still dismissed and the state reset;
                                // the user must start recovery again.
                                showToast(R.string.error_try_in_ten_minutes);
                            }
                        }
                    }, phone, shortPass, newPass);
                    executeTaskIfInternetEnabled(asyncTask, true);
                }
            }

            // Marks an empty field as required; it also resets currentShowedDialog to NONE, even
            // though the dialog stays open.
            private boolean check(EditText editText, String val){
                boolean checked = true;
                if(TextUtils.isEmpty(val)){
                    currentShowedDialog = DIALOG_TYPE.NONE;
                    editText.setError(getString(R.string.error_field_required));
                    checked = false;
                }
                return checked;
            }
        }).setNegativeButton(R.string.button_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel resets the tracked state so onResume does not reopen the dialog.
                currentShowedDialog = DIALOG_TYPE.NONE;
                builder.getDialog().dismiss();
            }
        }).setCancelable(false).create().show(getSupportFragmentManager(), TAG_SHOW_SMS_CODE_DIALOG);
    }

    /**
     * Step one of recovery: after confirmation it asks the server to send an SMS code to the
     * phone; a positive result opens the code and new-password dialog, and a negative one marks
     * the login field.
     */
    public void showRecoveryAlert(final String phone){
        if(!NetworkUtils.hasInternet(this)){
            showNoConnectionDialog();
            return;
        }
        // Set after the connectivity check, so a failed check leaves no dialog tracked.
        currentShowedDialog = DIALOG_TYPE.TAG_SHOW_RECOVERY_DIALOG;
        final AlertDialogCompat.Builder builder = new AlertDialogCompat.Builder();
        builder.setMessage(R.string.sms_recovery_tip)
                .setPositiveButton(R.string.button_continue, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GetSMSForRecoveryAsyncTask asyncTask = new GetSMSForRecoveryAsyncTask(getDriverApi(), new ResultHandler<Boolean>() {
                            @Override
                            public void onResult(Boolean result) {
                                hideProgressDialog();
                                currentShowedDialog = DIALOG_TYPE.NONE;
                                builder.getDialog().dismiss();
                                if(result){
                                    showEnterShortPasswordAndPasswordDialog(phone);
                                }else{
                                    loginEditText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_error), null, null, null);
                                    errorTextView.setText(getString(R.string.error_recovery));
                                    errorTextView.setVisibility(View.VISIBLE);
                                    loginEditText.requestFocus();
                                }
                            }
                        }, phone);
                        executeTaskIfInternetEnabled(asyncTask, true);
                    }
                }).setNegativeButton(R.string.button_cancel, null).create().show(getSupportFragmentManager(), TAG_SHOW_RECOVERY_DIALOG);
    }

    /**
     * Looks up a dialog shown earlier under the enum's name; with NONE the tag "NONE" matches no
     * dialog shown here, so nothing happens.
     */
    private void showCurrentDialogIfNeeded(DIALOG_TYPE requiredDialog){
        final String tag = requiredDialog.name();
        Fragment fragment  = getSupportFragmentManager().findFragmentByTag(tag);
        // The old fragment is dismissed and a new dialog is built, so its click listeners refer to
        // this activity's current views; the phone is read again from the login field.
        if(fragment != null){
            ((DialogFragment)fragment).dismiss();
            final String phone = maskedEditTextHelper.getCleanText();
            if(requiredDialog == DIALOG_TYPE.TAG_SHOW_RECOVERY_DIALOG) {
                showRecoveryAlert(phone);
            }else if(requiredDialog == DIALOG_TYPE.TAG_SHOW_SMS_CODE_DIALOG) {
                showEnterShortPasswordAndPasswordDialog(phone);
            }
        }
    }

    /**
     * Names double as fragment tags, so renaming a constant requires changing the matching TAG
     * string as well.
     */
    private enum DIALOG_TYPE{NONE, TAG_SHOW_SMS_CODE_DIALOG, TAG_SHOW_RECOVERY_DIALOG}
}
