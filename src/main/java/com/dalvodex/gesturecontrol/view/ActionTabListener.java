/*
 * Tab listener for the action bar that puts its fragment into root_layout when its tab is
 * selected.
 */
package com.dalvodex.gesturecontrol.view;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;

import com.dalvodex.gesturecontrol.R;

public class ActionTabListener implements ActionBar.TabListener {

    private Fragment fragment;

    public ActionTabListener() {}

    public ActionTabListener(Fragment fragment) {
        this.fragment = fragment;
    }

    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // The no-argument constructor leaves the fragment null, and then selecting the tab changes
        // nothing.
        if (fragment != null) {
            ft.replace(R.id.root_layout, fragment);
        }
    }

    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {}

    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {}

}
