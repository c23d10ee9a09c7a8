package com.ralvaria.showcase.fragment;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.ralvaria.showcase.target.Target;

/**
 * A ListFragment with a help item in its options menu. The item shows the pages that the screen's
 * initHelp() adds, collected on the first click, in a ShowcaseView.
 */
public abstract class AbstractListFragmentWithHelp extends ListFragment {

    private final Help help = new Help();

    /**
     * Adds the screen's help pages through addHelp.
     */
    protected abstract void initHelp();

    protected void addHelp(int titleRes, int messageRes) {
        help.add(titleRes, messageRes, null);
    }

    protected void addHelp(int titleRes, int messageRes, Target target) {
        help.add(titleRes, messageRes, target);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every screen has the help item.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        help.onCreateOptionsMenu(menu, inflater);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (help.isHelpItem(item)) {
            if (help.needsInit()) {
                initHelp();
            }
            help.show(getActivity());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        help.hide();
        super.onStop();
    }
}
