/*
 * Screen for entering a new password twice and sending it to the server. A button click runs
 * change, which flags empty fields and a mismatch directly on the input fields. Only when both
 * checks pass does it build a ChangePasswordAsyncTask with the driver API and the new password.
 * The activity runs that task through executeTaskIfInternetEnabled. The result handler hides the
 * progress dialog, then on success leaves the screen and shows a confirmation toast, and otherwise
 * shows an error toast.
 */
package com.jalberix.android.driver.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jalberix.android.driver.R;
import com.jalberix.android.driver.asynctasks.ChangePasswordAsyncTask;
import com.jalberix.android.driver.asynctasks.callbacks.ResultHandler;
import com.jalberix.android.driver.base.BaseActivity;
import com.jalberix.android.driver.base.BaseFragment;

public class ChangePasswordFragment extends BaseFragment {

    private EditText newPassEditText;
    private EditText newPass2EditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout parameters declared on the XML root are not applied.
        View rootView = getBaseActivity().getLayoutInflater().inflate(R.layout.fragment_change_password, null, false);
        newPassEditText = (EditText) rootView.findViewById(R.id.new_pass);
        newPass2EditText = (EditText) rootView.findViewById(R.id.new_pass2);

        rootView.findViewById(R.id.change_password).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                change();
            }
        });
        return rootView;
    }

    private void change() {
        String newPass = newPassEditText.getText().toString();
        String newPass2 = newPass2EditText.getText().toString();

        // && short-circuits: if the first field is empty the second is not checked, so only the
        // first field shows an error.
        boolean isValid = check(newPassEditText, newPass) && check(newPass2EditText, newPass2);
        // The mismatch check runs only after both values are non-empty; for example "abc" and
        // "abd" put the error on the second field.
        if (isValid && !newPass.equals(newPass2)) {
            newPass2EditText.setError("Пароли не совпадают");
            isValid = false;
        }
        if (isValid) {
            final BaseActivity baseActivity = getBaseActivity();
            ChangePasswordAsyncTask task = new ChangePasswordAsyncTask(getDriverApi(), new ResultHandler<Boolean>() {
                @Override
                public void onResult(Boolean result) {
                    // ignore the result if the fragment is no longer attached
                    if (!isAdded()) return;
                    baseActivity.hideProgressDialog();
                    if (result) {
                        // On true the screen is left through onBackPressed before the confirmation
                        // toast; on false the user stays here and sees a generic error toast.
                        baseActivity.onBackPressed();
                        baseActivity.showToast(R.string.password_changed);
                    } else {
                        baseActivity.showToast(R.string.error);
                    }
                }
            }, newPass);
            baseActivity.executeTaskIfInternetEnabled(task, true);
        }
    }

    /**
     * Returns false and sets a required-field error on the view when the value is empty; a
     * non-empty value passes, even if it holds only spaces.
     */
    private boolean check(EditText editText, String value) {
        boolean result = true;
        if (TextUtils.isEmpty(value)) {
            editText.setError(getString(R.string.error_field_required));
            result = false;
        }
        return result;
    }
}
