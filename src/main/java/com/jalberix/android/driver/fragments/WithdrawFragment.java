/*
 * Screen for withdrawing money to a bank card. The amount lives in a BoundedValue bounded by the
 * KEY_MIN and KEY_MAX arguments, and plus and minus buttons or a seek bar change it. The fragment
 * implements IBoundedInput and is passed with that value to BoundedInputController.link; its
 * setBounds and setValue redraw the amount, slider and button states. Sending checks the bank and
 * card fields and runs TransferAsyncTask. On success it stores the returned balance and finishes
 * the activity; on failure it shows an error the user must confirm before the activity finishes.
 */
package com.jalberix.android.driver.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalberix.android.driver.R;
import com.jalberix.android.driver.asynctasks.TransferAsyncTask;
import com.jalberix.android.driver.base.BaseFragment;
import com.jalberix.android.driver.entities.BalanceAndRating;
import com.jalberix.android.driver.entities.BalanceResponse;
import com.jalberix.android.driver.entities.MoneyTransfer;
import com.jalberix.android.driver.interfaces.IBoundedInput;
import com.jalberix.android.driver.model.BoundedValue;
import com.jalberix.android.driver.utils.BoundedInputController;
import com.jalberix.android.driver.utils.CacheUtils;
import com.jalberix.android.driver.utils.CommonUtils;
import com.jalberix.android.driver.utils.HoldUtil;
import com.jalberix.android.driver.utils.MaskedEditTextHelper;
import com.jalberix.android.driver.utils.alertdialog.AlertDialogCompat;

public class WithdrawFragment extends BaseFragment implements IBoundedInput
{
    public static final String KEY_MIN = "min";
    public static final String KEY_MAX = "max";
    private TextView amountText;
    private EditText bankEdit;
    private EditText cardEdit;
    private View plusButton;
    private View minusButton;
    private SeekBar seekBar;
    /**
     * Built in onCreate from the arguments and read by every view callback below; a missing key
     * reads as 0.
     */
    private BoundedValue boundedValue;
    private TextView minText;
    private TextView maxText;
    /**
     * Keeps the card field in the "#### #### #### ####" pattern; its getCleanText is what gets
     * checked and sent.
     */
    private MaskedEditTextHelper cardHelper;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();

        if (arguments != null)
        {
            int min = arguments.getInt(KEY_MIN);
            int max = arguments.getInt(KEY_MAX);

            boundedValue = new BoundedValue(min, max);
            // Starts at the midpoint by integer division: min 100 and max 5001 give 2550.
            boundedValue.setValue((min + max) / 2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        View layout = View.inflate(getActivity(), R.layout.fragment_withdraw, null);

        plusButton = layout.findViewById(R.id.plus);
        plusButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // setValue below disables plus at the maximum and minus at the minimum.
                boundedValue.setValue(boundedValue.getValue() + 1);
            }
        });
        HoldUtil.setupHold(plusButton);

        minusButton = layout.findViewById(R.id.minus);
        minusButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                boundedValue.setValue(boundedValue.getValue() - 1);
            }
        });
        HoldUtil.setupHold(minusButton);

        amountText = (TextView) layout.findViewById(R.id.amount_edit);
        minText = (TextView) layout.findViewById(R.id.min_text);
        maxText = (TextView) layout.findViewById(R.id.max_text);
        seekBar = (SeekBar) layout.findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                if (fromUser)
                {
                    // Progress counts from min: with min 100, progress 400 means 500. The fromUser
                    // check ignores the calls that setValue's own setProgress causes, which would
                    // otherwise feed the value back into itself.
                    boundedValue.setValue(boundedValue.min + progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }
        });

        // Linked after the seek bar, min and max texts and both buttons are found, because
        // setBounds and setValue use them.
        BoundedInputController.link(boundedValue, this);

        bankEdit = (EditText) layout.findViewById(R.id.bank_edit);

        cardEdit = (EditText) layout.findViewById(R.id.card_edit);
        cardHelper = new MaskedEditTextHelper('#', "#### #### #### ####");
        cardHelper.setUp(cardEdit);

        layout.findViewById(R.id.send).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                doMoneyTransfer();
            }
        });

        layout.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                // A touch on the background closes the keyboard; returning false leaves the event
                // unconsumed.
                getBaseActivity().hideSoftKeyboard(view);

                return false;
            }
        });

        return layout;
    }

    private void doMoneyTransfer()
    {
        // Short-circuit: if the card is empty the bank field is not checked, so only one error and
        // focus show at a time.
        if (validateNotEmpty(cardEdit) && validateNotEmpty(bankEdit))
        {
            // Clean card text shorter than 16 characters is rejected and no transfer starts.
            if (cardHelper.getCleanText().length() < 16)
            {
                cardEdit.setError(getString(R.string.error_wrong_card));
                cardEdit.requestFocus();
            }

            else
            {
                final MoneyTransfer moneyTransfer = new MoneyTransfer(
                        boundedValue.getValue(), bankEdit.getText().toString(),
                        cardHelper.getCleanText());


                // onPostExecute hides this progress dialog in both branches, but only while the
                // fragment is still added.
                getBaseActivity().showProgressDialog(R.string.loading);
                final CacheUtils cacheUtils = getBaseApplication().getCacheUtils();

                new TransferAsyncTask(getBaseApplication().getApi(),
                        moneyTransfer)
                {
                    @Override
                    protected void onPostExecute(BalanceResponse balanceResponse)
                    {
                        // A null response or any nonzero errorCode goes to the error branch.
                        if ((balanceResponse != null) && (balanceResponse.errorCode == 0))
                        {
                            // The cache is updated even if the fragment is gone, so the new
                            // balance is kept; the other cached fields stay as loaded.
                            BalanceAndRating balanceAndRating = cacheUtils
                                    .loadBalanceAndRating();

                            balanceAndRating.setBalance(balanceResponse.balance);

                            cacheUtils.storeBalanceAndRating(balanceAndRating);

                            if (isAdded())
                            {
                                getBaseActivity().hideProgressDialog();

                                // The toast below is shown after finish through the same activity
                                // object.
                                getBaseActivity().finish();

                                CommonUtils.showCustomToast(getActivity(),
                                        R.string.transfer_accepted);
                            }
                        }

                        else
                        {
                            if (isAdded())
                            {
                                getBaseActivity().hideProgressDialog();

                                // Not cancelable, so OK is the only way out and it finishes the
                                // activity; the second isAdded check covers a click after the
                                // fragment is removed.
                                new AlertDialogCompat.Builder()
                                        .setCancelable(false)
                                        .setMessage(CommonUtils.createWithdrawErrorMessage(getActivity()))
                                        .setPositiveButton(R.string.button_ok, new View.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(View v)
                                            {
                                                if (isAdded())
                                                {
                                                    getActivity().finish();
                                                }
                                            }
                                        })
                                        .create()
                                        .show(getChildFragmentManager(), "transfer_error");
                            }
                        }
                    }
                }.execute();
            }
        }
    }

    /**
     * Marks an empty field with an error and moves focus to it; returns whether the field has any
     * text.
     */
    private boolean validateNotEmpty(EditText editText)
    {
        boolean isValid = true;

        if (editText.getText().length() == 0)
        {
            editText.setError(getString(R.string.error_field_required));
            editText.requestFocus();

            isValid = false;
        }

        return isValid;
    }

    @Override
    public void setBounds(int min, int max)
    {
        // Min 100 and max 5000 give a slider range of 0 to 4900. Equal or reversed bounds leave
        // nothing to slide, so the slider and its labels are hidden: min 500 and max 500 leave
        // only the amount and the plus and minus buttons.
        if (max > min)
        {
            seekBar.setMax(max - min);
            minText.setText(String.valueOf(min));
            maxText.setText(String.valueOf(max));
        }

        else
        {
            seekBar.setVisibility(View.GONE);
            minText.setVisibility(View.GONE);
            maxText.setVisibility(View.GONE);
        }
    }

    @Override
    public void setValue(int value)
    {
        amountText.setText(String.valueOf(value));

        // Uses the same offset as the listener: value 500 with min 100 puts the thumb at 400.
        seekBar.setProgress(value - boundedValue.min);

        // Each step button is disabled at its own bound.
        minusButton.setEnabled(!boundedValue.isMin());
        plusButton.setEnabled(!boundedValue.isMax());
    }
}
