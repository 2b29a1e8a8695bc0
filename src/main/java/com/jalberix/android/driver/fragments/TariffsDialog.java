/*
 * Dialog that lets the driver pick a car class. It shows one button for each class with a positive
 * cached tariff, checks the cached current class and labels buttons with cached counts of nearby
 * cars. Choosing another class runs SetCarClassAsyncTask; on success the class goes to the cache
 * and the host activity is told through ICallback before the dialog closes. onCreateView must
 * build buttonsMap before setupLayout and updateLabels read it. The car-count receiver is
 * registered only between onResume and onPause, and each broadcast it gets redraws the labels.
 */
package com.jalberix.android.driver.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.jalberix.android.driver.R;
import com.jalberix.android.driver.asynctasks.SetCarClassAsyncTask;
import com.jalberix.android.driver.asynctasks.callbacks.ResultHandler;
import com.jalberix.android.driver.base.BaseDialogFragment;
import com.jalberix.android.driver.entities.DriversNearMe;
import com.jalberix.android.driver.entities.generic.StringFloatMap;
import com.jalberix.android.driver.services.LoadCarsByCarClassService;
import com.jalberix.android.driver.utils.CacheUtils;
import com.jalberix.android.driver.utils.CarClassUtils;
import com.jalberix.android.driver.utils.solutions.Constants;
import com.jalberix.android.driver.views.InfoButton;

import java.util.HashMap;

public class TariffsDialog extends BaseDialogFragment implements Constants
{
    private static final String TAG = "TariffsDialog";

    /**
     * Maps the class keys "ECONOMY", "STANDART" and "COMFORT" to their buttons; it is filled by
     * bindCarClasses, so it is null until onCreateView runs.
     */
    private HashMap<String, InfoButton> buttonsMap;
    /**
     * Extra button titled from the STUB_TITLE argument; it is not in buttonsMap, so it is never
     * hidden and gets no tariff or count.
     */
    private InfoButton stubInfoButton;
    /**
     * Host activity, set in onAttach and cleared in onDetach; it is only read after a confirmed
     * class change while the fragment is added.
     */
    private ICallback callback;

    /**
     * Registered with LoadCarsByCarClassService in onResume; every delivery re-reads the cached
     * car counts.
     */
    private BroadcastReceiver carsNumberLoadedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            updateLabels();
        }
    };

    public static final String STUB_TITLE = "stub_title";

    /**
     * Stores the given button's title under STUB_TITLE, which getStubTitle reads back when
     * setupLayout runs.
     */
    public static TariffsDialog forInfoButton(InfoButton infoButton)
    {
        TariffsDialog tariffsDialog = new TariffsDialog();

        Bundle arguments = new Bundle();
        arguments.putString(STUB_TITLE, infoButton.getTitle());
        tariffsDialog.setArguments(arguments);

        return tariffsDialog;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // The host activity must implement ICallback, or this cast throws ClassCastException.
        callback = (ICallback) activity;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        callback = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Removes the dialog's title bar and replaces the window background with the
        // shape_transparent drawable.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.shape_transparent);

        setCancelable(true);

        View rootView = inflater.inflate(R.layout.dialog_tariffs, container);

        InfoButton economyInfoButton = (InfoButton) rootView.findViewById(R.id.economy);
        InfoButton standardInfoButton = (InfoButton) rootView.findViewById(R.id.standard);
        InfoButton businessInfoButton = (InfoButton) rootView.findViewById(R.id.business);
        stubInfoButton = (InfoButton) rootView.findViewById(R.id.stub);

        // Order matters: buttonsMap must exist before setupLayout and updateLabels look buttons up
        // in it.
        bindCarClasses(economyInfoButton, standardInfoButton, businessInfoButton);

        rootView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        setupLayout();
        updateLabels();

        return rootView;
    }

    /**
     * Relies on argument order (economy, standard, business), and the business button is stored
     * under "COMFORT". A class key that matches none of these finds no button, so that button
     * stays hidden and unlabelled.
     */
    private void bindCarClasses(InfoButton... buttons)
    {
        buttonsMap = new HashMap<String, InfoButton>(3);

        buttonsMap.put("ECONOMY", buttons[0]);
        buttonsMap.put("STANDART", buttons[1]);
        buttonsMap.put("COMFORT", buttons[2]);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        LoadCarsByCarClassService.register(getBaseApplication(),
                carsNumberLoadedReceiver);
        // Registering before loading lets the receiver catch the result; a load starts every time
        // the dialog resumes.
        LoadCarsByCarClassService.load(getBaseApplication(), true);
    }

    @Override
    public void onPause()
    {
        // Pairs with the registration in onResume, so updateLabels is not run by a broadcast while
        // the dialog is paused.
        LoadCarsByCarClassService.unregister(getBaseApplication(),
                carsNumberLoadedReceiver);

        super.onPause();
    }

    private void updateLabels()
    {
        // When offline, the labels keep whatever they showed before.
        if (getBaseApplication().isOnline())
        {
            DriversNearMe driversNearMe = getCacheUtils().loadCarsNumbers();

            if (driversNearMe == null)
            {
                // With no cached counts, a load is requested instead of drawing labels, and the
                // labels stay as they are for now.
                LoadCarsByCarClassService.load(getBaseApplication(), false);
            }

            else
            {
                // Walks CarClassUtils.CAR_CLASSES rather than buttonsMap, so the null check below
                // skips any class that has no button here.
                for (String carClass : CarClassUtils.CAR_CLASSES)
                {
                    int numberOfCars = driversNearMe.get(carClass);

                    InfoButton infoButton = buttonsMap.get(carClass);

                    if (infoButton != null)
                    {
                        // Example: 4 cars cached for "ECONOMY" sets the economy button's label to
                        // "4" and makes the label visible.
                        infoButton.setLabel(String.valueOf(numberOfCars));
                        infoButton.setLabelVisible(InfoButton.LABEL_VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Every class button starts hidden and comes back only when the cached tariffs hold a value
     * above zero for its class. The current class is checked even if its button stays hidden, and
     * it gets no click listener here, so tapping it does not resend the same class.
     */
    private void setupLayout()
    {
        // hide all buttons
        for (InfoButton infoButton : buttonsMap.values())
        {
            infoButton.setVisibility(View.GONE);
        }

        stubInfoButton.setTitle(getStubTitle());

        String currentClass = getCacheUtils().loadCurrentClass();
        InfoButton currentClassInfoButton = buttonsMap.get(currentClass);

        if (currentClassInfoButton != null)
        {
            currentClassInfoButton.setChecked(true);
        }

        StringFloatMap tariffs = getCacheUtils().loadTariffs();

        for (final String carClass : tariffs.keySet())
        {
            Float value = tariffs.get(carClass);
            // A null entry counts as 0 and is then skipped like any tariff that is not positive.
            float tariff = value == null ? 0 : value;

            // A class without a button here is skipped.
            if (!(tariff <= 0) && buttonsMap.containsKey(carClass))
            {
                InfoButton infoButton = buttonsMap.get(carClass);
                // One decimal in the default locale: a tariff of 9 shows as "9.0", and some
                // locales use a comma as the separator.
                infoButton.setText(String.format("%.1f", tariff));
                infoButton.setVisibility(View.VISIBLE);

                if (infoButton != currentClassInfoButton)
                {
                    infoButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // carClass is final, so each button's listener and result handler
                            // capture that button's own class.
                            SetCarClassAsyncTask setCarClassAsyncTask = new SetCarClassAsyncTask(getDriverApi(), new ResultHandler<Boolean>()
                            {
                                @Override
                                public void onResult(Boolean success)
                                {
                                    // Detached meanwhile (after a rotation, say): the confirmed
                                    // class still goes to the cache, the screen is gone.
                                    if (!isAdded())
                                    {
                                        if (success)
                                        {
                                            getCacheUtils().storeCurrentClass(carClass);
                                        }
                                        return;
                                    }

                                    // The progress dialog is hidden on both outcomes while the
                                    // fragment is still added.
                                    getBaseActivity().hideProgressDialog();

                                    if (!success)
                                    {
                                        getBaseActivity().showToast(R.string.error_while_data_transfering);
                                    }

                                    else
                                    {
                                        // Store, notify, then dismiss: the callback runs while the
                                        // fragment is added, so callback is not yet cleared by
                                        // onDetach.
                                        getCacheUtils().storeCurrentClass(carClass);

                                        callback.tariffChosen(TariffsDialog.this, carClass);

                                        dismiss();
                                    }
                                }
                            }, carClass);

                            getBaseActivity().executeTaskIfInternetEnabled(setCarClassAsyncTask, true);
                        }
                    });
                }
            }
        }
    }

    /**
     * A missing title becomes an empty string, so setTitle is never given null.
     */
    private String getStubTitle()
    {
        String stubTitle = getArguments().getString(STUB_TITLE);

        if (stubTitle == null)
        {
            stubTitle = "";
        }

        return stubTitle;
    }

    private CacheUtils getCacheUtils()
    {
        return getBaseApplication().getCacheUtils();
    }

    /**
     * Implemented by the host activity; tariffChosen gets this dialog and the class key after that
     * key has been stored in the cache.
     */
    public interface ICallback
    {
        void tariffChosen(DialogFragment dialogFragment, String carClass);
    }
}
