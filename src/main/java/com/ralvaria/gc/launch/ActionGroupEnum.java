/*
 * Groups ActionEnum actions into named categories, each with a title string resource and an icon
 * drawable. getGroups and getActions return new lists in declaration order, with any hidden groups
 * or actions removed. The hidden sets are static and are set through setHiddenGroups and
 * setHiddenActions. Because enum constants are single shared instances, setTitle, setIcon,
 * setActions and the hidden-set setters change what every caller sees for the rest of the process.
 */
package com.ralvaria.gc.launch;

import android.content.Context;

import com.ralvaria.launchpad.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public enum ActionGroupEnum {

    /**
     * One action may sit in several groups; HOME, BACK and MENU appear in both LITE and
     * NAVIGATION.
     */
    LITE(R.string.action_group_lite, R.drawable.group_buttons,
            ActionEnum.HOME,
            ActionEnum.BACK,
            ActionEnum.MENU,
            ActionEnum.RECENT_LIST,
            ActionEnum.SCREEN_OFF,
            ActionEnum.APP_PREVIOUS,
            ActionEnum.APP_NEXT),
    NAVIGATION(R.string.action_group_navigation, R.drawable.group_buttons,
            ActionEnum.HOME,
            ActionEnum.BACK,
            ActionEnum.MENU,
            ActionEnum.SEARCH,
            ActionEnum.SEARCH_VOICE,
            ActionEnum.LONG_SEARCH,
            ActionEnum.VOLUME,
            ActionEnum.VOLUME_MEDIA,
            ActionEnum.RECENT_LIST,
            ActionEnum.SCREEN_OFF,
            ActionEnum.POWER_MENU,
            ActionEnum.NOTIFICATION_PANEL,
            ActionEnum.SETTINGS_PANEL,
            ActionEnum.TOGGLE_BAR,
            ActionEnum.INPUT_METHOD
    ),
    APPLICATION_MANAGER(R.string.action_group_applications, R.drawable.group_application_manager,
            ActionEnum.APP_PREVIOUS,
            ActionEnum.APP_NEXT,
            ActionEnum.ALT_TAB,
            ActionEnum.KILL
    ),
    BROWSER(R.string.action_group_browser, R.drawable.group_browser,
            ActionEnum.BACK,
            ActionEnum.REFRESH,
            ActionEnum.PAGE_END,
            ActionEnum.PAGE_TOP,
            ActionEnum.PAGE_DOWN,
            ActionEnum.PAGE_UP
    ),
    SETTINGS(R.string.action_group_settings, R.drawable.group_toggles,
            ActionEnum.TOGGLE_ROTATION,
            ActionEnum.TOGGLE_WIFI,
            ActionEnum.TOGGLE_BLUETOOTH,
            ActionEnum.TOGGLE_SOUND
    ),
    MEDIA(R.string.action_group_media, R.drawable.group_media,
            ActionEnum.MEDIA_PLAY_PAUSE,
            ActionEnum.MEDIA_PREVIOUS,
            ActionEnum.MEDIA_NEXT,
            ActionEnum.MEDIA_STOP,
            ActionEnum.VOLUME_MEDIA
    ),

    SAMSUNG(R.string.action_group_samsung, R.drawable.group_samsung,
            ActionEnum.SAMSUNG_SCREENSHOT,
            ActionEnum.DISABLE_TOUCH
    ),

    GESTURES(R.string.action_group_gestures, R.drawable.group_gmd,
            ActionEnum.PAUSE_GC,
            ActionEnum.EXIT_GC
    ),

    ;

    private int title;
    private int icon;
    private ActionEnum[] actions;

    /**
     * Both are null until their setter runs, and null means nothing is hidden.
     */
    private static Set<ActionEnum> hiddenActionSet;
    private static Set<ActionGroupEnum> hiddenGroupSet;

    ActionGroupEnum(int title, int icon, ActionEnum ... actions) {
        this.title = title;
        this.icon = icon;
        this.actions = actions;
    }

    public int getTitle() {
        return title;
    }

    public void setTitle(int title) {
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public List<ActionEnum> getActions(Context context) {
        // Copies the array into a new list so removeAll leaves the constant's array untouched;
        // with hidden {SCREEN_OFF, KILL}, LITE returns its 7 actions minus SCREEN_OFF, so 6, and
        // KILL has no effect because LITE lacks it.
        List<ActionEnum> items = new ArrayList<ActionEnum>(Arrays.asList(this.actions));

        // remove hidden items (if defined)
        if (hiddenActionSet != null) {
            items.removeAll(hiddenActionSet);
        }

        return items;
    }

    public static List<ActionGroupEnum> getGroups() {
        // values() yields declaration order, so the visible groups keep the order written above.
        List<ActionGroupEnum> items = new ArrayList<ActionGroupEnum>(Arrays.asList(ActionGroupEnum.values()));

        // remove hidden items (if defined)
        if (hiddenGroupSet != null) {
            items.removeAll(hiddenGroupSet);
        }

        return items;
    }

    /**
     * Stores the given array itself, so later changes to that array show up in getActions.
     */
    public void setActions(ActionEnum[] actions) {
        this.actions = actions;
    }

    public static void setHiddenActions(ActionEnum ... actions) {
        // Replaces any earlier set rather than adding to it; calling with no arguments leaves an
        // empty set, which hides nothing.
        hiddenActionSet = new HashSet<ActionEnum>(Arrays.asList(actions));
    }

    public static void setHiddenGroups(ActionGroupEnum ... groups) {
        hiddenGroupSet = new HashSet<ActionGroupEnum>(Arrays.asList(groups));
    }
}
