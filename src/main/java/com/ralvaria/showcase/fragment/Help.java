package com.ralvaria.showcase.fragment;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.ralvaria.showcase.R;
import com.ralvaria.showcase.ShowcasePageModel;
import com.ralvaria.showcase.ShowcaseView;
import com.ralvaria.showcase.target.Target;

import java.util.ArrayList;
import java.util.List;

/**
 * The help pages of one screen and their help menu item, shared by the three fragment bases.
 */
final class Help {

    private final List<ShowcasePageModel> pages = new ArrayList<ShowcasePageModel>();
    private boolean initialized;
    private ShowcaseView showcaseView;

    void add(int titleRes, int messageRes, Target target) {
        pages.add(new ShowcasePageModel(titleRes, messageRes, target));
    }

    /**
     * Adds the help item unless the screen's own menu already brought it.
     */
    void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (menu.findItem(R.id.help) == null) {
            inflater.inflate(R.menu.fragment_help_menu, menu);
        }
    }

    boolean isHelpItem(MenuItem item) {
        return item.getItemId() == R.id.help;
    }

    /**
     * @return true when the pages still have to be collected (initHelp), once per screen.
     */
    boolean needsInit() {
        boolean ret = !initialized;
        initialized = true;
        return ret;
    }

    void show(Activity activity) {
        if (showcaseView == null) {
            showcaseView = new ShowcaseView(activity, pages);
        }
        showcaseView.show(activity);
    }

    void hide() {
        if (showcaseView != null) {
            showcaseView.hide();
        }
    }
}
