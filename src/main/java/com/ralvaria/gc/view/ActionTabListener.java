/*
 * Tab listener that replaces the contents of root_layout with its fragment when its tab is
 * selected.
 */
package com.ralvaria.gc.view;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;

import com.ralvaria.gclib.R;

public class ActionTabListener implements ActionBar.TabListener {

    private Fragment fragment;

    /**
     * Without a fragment, selecting the tab changes nothing.
     */
    public ActionTabListener() {
    }

    public ActionTabListener(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        if (fragment != null) {
            ft.replace(R.id.root_layout, fragment);
        }
    }
    
    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
    
}
