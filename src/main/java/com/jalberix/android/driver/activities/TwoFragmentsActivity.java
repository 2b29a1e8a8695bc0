/*
 * Base for activities that show a primary fragment and, when the layout has room, a secondary one
 * beside it. Subclasses supply the layout, which must hold fragment_container1; whether
 * fragment_container2 exists is checked once in onCreate. That check decides whether
 * setSecondaryFragment fills the second container or replaces the primary fragment with a
 * back-stack entry. The current primary and secondary fragments are tracked in fields.
 */
package com.jalberix.android.driver.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.jalberix.android.driver.R;
import com.jalberix.android.driver.base.BaseActivity;

public abstract class TwoFragmentsActivity extends BaseActivity {

    /**
     * True only when the inflated layout includes fragment_container2; set in onCreate, so it is
     * false before then.
     */
    private boolean supportsSecondaryFragment = false;
    protected Fragment primaryFragment;
    private Fragment secondaryFragment;

    public abstract int getLayoutResourceId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResourceId());

        supportsSecondaryFragment = findViewById(R.id.fragment_container2) != null;
    }

    public void setPrimaryFragment(Fragment fragment, boolean addToBackStack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container1, fragment);

        if (addToBackStack)
            fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

        // Recorded as soon as the transaction is committed, before the fragment manager has run
        // it.
        primaryFragment = fragment;
    }

    public void setSecondaryFragment(Fragment fragment) {
        if (!supportsSecondaryFragment) {
            secondaryFragment = primaryFragment;
            // Single-container layouts: the new fragment replaces the primary one with a
            // back-stack entry, so back returns to it; it then becomes primaryFragment, while
            // secondaryFragment holds the one it replaced.
            setPrimaryFragment(fragment, true);
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container2, fragment);
            // Not added to the back stack, so back does not undo a change in the second container.
            fragmentTransaction.commit();

            secondaryFragment = fragment;
            View v = getCurrentFocus();
            if (v != null)
                hideSoftKeyboard(v);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any open soft keyboard is hidden before the menu item is handled.
        View v = getCurrentFocus();
        if (v != null)
            hideSoftKeyboard(v);
        return super.onOptionsItemSelected(item);
    }

    public Fragment getPrimaryFragment() {
        return primaryFragment;
    }

    public Fragment getSecondaryFragment() {
        return secondaryFragment;
    }

    public boolean isSupportsSecondaryFragment() {
        return supportsSecondaryFragment;
    }
}
