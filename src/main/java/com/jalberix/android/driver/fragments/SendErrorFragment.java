/*
 * Lets the user type an error report and send it with SendErrorAsyncTask. The text watcher
 * re-evaluates the send button after every edit. A click reads the text, builds the task with the
 * driver API and a result handler, and passes it to executeTaskIfInternetEnabled on the base
 * activity. A true result shows a thank-you toast and goes back, and anything else shows an error
 * toast.
 */
package com.jalberix.android.driver.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.jalberix.android.driver.R;
import com.jalberix.android.driver.asynctasks.SendErrorAsyncTask;
import com.jalberix.android.driver.asynctasks.callbacks.ResultHandler;
import com.jalberix.android.driver.base.BaseFragment;

public class SendErrorFragment extends BaseFragment {
    private EditText editText;
    private Button sendButton;
    /**
     * Only afterTextChanged does any work; it runs after each edit so the button state follows the
     * current text.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateButton();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_send_error, container, false);
        editText = (EditText)rootView.findViewById(R.id.text);
        sendButton = (Button)rootView.findViewById(R.id.send);
        editText.addTextChangedListener(textWatcher);
        sendButton.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = editText.getText().toString();
                SendErrorAsyncTask task = new SendErrorAsyncTask(getDriverApi(), new ResultHandler<Boolean>() {
                    @Override
                    public void onResult(Boolean result) {
                        // The result can arrive after the fragment has left its activity, so
                        // getBaseActivity is only used while the fragment is still added.
                        if (isAdded()) {
                            if (result) {
                                getBaseActivity().showToast(R.string.thank_you);
                                getBaseActivity().onBackPressed();
                            } else {
                                getBaseActivity().showToast(R.string.error);
                            }
                        }
                    }
                }, message);

                getBaseActivity().executeTaskIfInternetEnabled(task, false);
            }
        });
        return rootView;
    }

    private void updateButton() {
        // Trimming keeps the button disabled for text made only of spaces or line breaks, such as
        // "   ".
        sendButton.setEnabled(!TextUtils.isEmpty(editText.getText().toString().trim()));
    }
}
