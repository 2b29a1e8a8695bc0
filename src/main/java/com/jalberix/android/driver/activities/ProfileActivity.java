/*
 * Hosts the profile screens in one container, starting from ProfileFragment and swapping fragments
 * when the ProfileCallback methods or the info menu item fire. Every swap goes through
 * showFragment, which stores the screen's title and info-button flag in the fragment's own
 * arguments and then applies them to the action bar. After a back press or when the menu is built,
 * the action bar is set again from the arguments of whichever fragment is in the container. The
 * info menu item is shared state that exists only after onCreateOptionsMenu has run.
 */
package com.jalberix.android.driver.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jalberix.android.driver.R;
import com.jalberix.android.driver.base.BaseActivity;
import com.jalberix.android.driver.base.Config;
import com.jalberix.android.driver.fragments.ChangePasswordFragment;
import com.jalberix.android.driver.fragments.MessageFragment;
import com.jalberix.android.driver.fragments.OptionsFragment;
import com.jalberix.android.driver.fragments.ProfileFragment;
import com.jalberix.android.driver.fragments.WithdrawFragment;
import com.jalberix.android.driver.fragments.WithdrawInfoFragment;
import com.jalberix.android.driver.interfaces.ProfileCallback;
import com.jalberix.android.driver.utils.CommonUtils;

public class ProfileActivity extends BaseActivity implements ProfileCallback {

    /**
     * Argument keys written by showFragment and read back by syncActionBar(Bundle) to restore a
     * screen's title and info-button visibility.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_SHOW_INFO = "show_info";

    /**
     * Null until onCreateOptionsMenu runs, so visibility requested before then is applied only
     * when the menu is built.
     */
    private MenuItem infoMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        // Not added to the back stack, so back on the first screen leaves the activity instead of
        // emptying the container.
        showFragment(new ProfileFragment(), R.string.profile_title, false, false);
    }

    /* Shows passed fragment and updates action bar according to fragment arguments */
    private void showFragment(Fragment fragment, int title, boolean showInfoButton, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment);
        if (addToBackStack)
            transaction.addToBackStack(fragment.getClass().getSimpleName());
        transaction.commit();

        // The values are kept on the fragment itself so that syncActionBar() can restore this
        // title and flag when the fragment is visible again after a back press.
        Bundle arguments = fragment.getArguments();
        if (arguments == null) {
            arguments = new Bundle();
            fragment.setArguments(arguments);
        }
        arguments.putInt(KEY_TITLE, title);
        arguments.putBoolean(KEY_SHOW_INFO, showInfoButton);

        syncActionBar(title, showInfoButton);
        hideSoftKeyboard(findViewById(R.id.fragment_container));
    }

    /* Updates action bar according to the visible fragment's arguments */
    private void syncActionBar() {
        Fragment visibleFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Does nothing while the container holds no fragment.
        if (visibleFragment != null)
            syncActionBar(visibleFragment.getArguments());
    }

    /* Updates action bar according to passed Bundle (with keys that are in KEY_TITLE and KEY_SHOW_INFO) */
    private void syncActionBar(Bundle arguments) {
        syncActionBar(arguments.getInt(KEY_TITLE), arguments.getBoolean(KEY_SHOW_INFO));
    }

    /* Updates action bar according to passed parameters */
    private void syncActionBar(int title, final boolean showInfoButton) {
        getSupportActionBar().setTitle(title);
        // Skipped before the menu exists; onCreateOptionsMenu calls back here once infoMenuItem is
        // set.
        if (infoMenuItem != null) {
            new Handler().post(new Runnable() { // We will work with MenuItem later (in UI thread i.e.)
                @Override
                public void run() {
                    infoMenuItem.setVisible(showInfoButton);
                }
            });
        }
    }

    @Override
    public void onChangePasswordClicked() {
        showFragment(new ChangePasswordFragment(), R.string.title_change_password, false, true);
    }

    @Override
    public void onOptionsClicked() {
        showFragment(new OptionsFragment(), R.string.additional_options_title, false, true);
    }

    @Override
    public void onWithdrawClicked() {
        final int minAmount = Config.MIN_TRANSFER;
        final int maxAmount = 0;

        /* Show appropriate fragment according to balance */
        int balance = (int) getBaseApplication().getCacheUtils().loadBalanceAndRating().getBalance();
        Fragment f;
        // The cached balance was cast to int, so any fraction is dropped: a balance of 149.7
        // becomes 149 and fails a minimum of 150.
        if (balance < minAmount) {
            f = new MessageFragment();
            Bundle arguments = new Bundle();
            arguments.putString("message", CommonUtils.createWithdrawErrorMessage(this).toString());
            f.setArguments(arguments);
        } else {
            f = new WithdrawFragment();
            Bundle arguments = new Bundle();
            arguments.putInt("min", minAmount);
            // With maxAmount at 0 the upper limit equals the whole balance, e.g. 500 for a balance
            // of 500.
            arguments.putInt("max", maxAmount + balance);
            f.setArguments(arguments);
        }

        // Both outcomes show the info button, whose menu item opens WithdrawInfoFragment.
        showFragment(f, R.string.title_withdraw, true, true);
    }

    @Override
    public void onBackPressed() {
        hideSoftKeyboard(findViewById(R.id.fragment_container));
        super.onBackPressed();
        // Runs after the base class has popped the back stack, so the action bar follows the
        // fragment now in the container.
        syncActionBar();
    }

    /* Profile Menu creation */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.activity_profile, menu);
        infoMenuItem = menu.findItem(R.id.info);
        // Applies the visible fragment's info flag now that the item exists.
        syncActionBar();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.info:
                // The info screen itself hides the info button and is pushed so back returns to
                // the withdraw screen.
                showFragment(new WithdrawInfoFragment(), R.string.info, false, true);
                break;
        }

        // The base handler still runs for every item, including info.
        return super.onMenuItemSelected(featureId, item);
    }
}
