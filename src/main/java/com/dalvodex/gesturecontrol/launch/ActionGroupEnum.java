/*
 * Bundles ActionEnum constants into groups, each with a string resource title and a drawable icon
 * id. getActions returns a filtered copy whose contents depend on VersionUtil.isSpenMode, and
 * AdapterManagerImpl passes a chosen group to AddActionArrayAdapter. A constant may sit in several
 * groups, e.g. HOME appears in APPLICATION_MANAGER, STATUS_BAR and BUTTONS.
 */
package com.dalvodex.gesturecontrol.launch;

import static com.dalvodex.gesturecontrol.launch.ActionEnum.*;

import android.content.Context;

import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.util.VersionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum ActionGroupEnum {

    APPLICATION_MANAGER(R.string.group_application_manager, R.drawable.group_application_manager, APP_PREVIOUS,
                        APP_NEXT, ALT_TAB, HOME, BACK, RECENT, RECENT_LIST, MENU, SEARCH, KILL),

    STATUS_BAR(R.string.group_status_bar, R.drawable.group_status_bar, HOME, BACK, RECENT, RECENT_LIST, MENU,
               NOTIFICATION_PANEL, SETTINGS_PANEL, TOGGLE_BAR),

    BROWSER(R.string.group_browser, R.drawable.group_browser, BACK, FORWARD, PAGE_END, PAGE_TOP, PAGE_DOWN, PAGE_UP,
            MENU, SEARCH, SEARCH_VOICE, LONG_SEARCH),

    TOGGLES(R.string.group_toggles, R.drawable.group_toggles, TOGGLE_ROTATION, TOGGLE_WIFI, TOGGLE_BLUETOOTH,
            TOGGLE_SOUND, NOTIFICATION_PANEL, SETTINGS_PANEL, POWER_MENU, SCREEN_OFF),

    MEDIA(R.string.group_media, R.drawable.group_media, MEDIA_PLAY_PAUSE, MEDIA_PREVIOUS, MEDIA_NEXT, MEDIA_STOP,
          VOLUME, VOLUME_MEDIA),

    BUTTONS(R.string.group_buttons, R.drawable.group_buttons, HOME, BACK, MENU, SEARCH, SEARCH_VOICE,
            LONG_SEARCH, VOLUME, VOLUME_MEDIA, RECENT, RECENT_LIST, POWER_MENU, SCREEN_OFF, INPUT_METHOD),

    SAMSUNG(R.string.group_samsung, R.drawable.group_samsung, SAMSUNG_SNOTE, SAMSUNG_SCREENSHOT, SAMSUNG_MULTIWINDOW,
            SAMSUNG_GESTURE, DISABLE_TOUCH),

    GMD(R.string.group_gmd, R.drawable.group_gmd, PAUSE_GC, SAMSUNG_GESTURE, EXIT_GC);

    private int title;
    private int icon;
    private ActionEnum[] actions;

    private ActionGroupEnum(int title, int icon, ActionEnum ... actions) {
        this.title = title;
        this.icon = icon;
        this.actions = actions;
    }


    public int getTitle() {
        return title;
    }

    /**
     * The setters change the enum constant itself, so a new value is seen by every user of that
     * group for the rest of the process.
     */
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
        // Copying into an ArrayList lets the removals below work without touching the stored
        // array; the fixed-size list from Arrays.asList would throw on remove.
        List<ActionEnum> items = new ArrayList<ActionEnum>(Arrays.asList(actions));

        if (VersionUtil.isSpenMode(context)) {
            // remove does nothing when the constant is absent; in this mode STATUS_BAR yields 7 of
            // its 8 actions.
            items.remove(TOGGLE_BAR);
        } else {
            // Outside that mode GMD shrinks to PAUSE_GC and EXIT_GC, and SAMSUNG shrinks from five
            // actions to three.
            items.remove(SAMSUNG_GESTURE);
            items.remove(DISABLE_TOUCH);
        }

        return items;
    }

    public void setActions(ActionEnum[] actions) {
        this.actions = actions;
    }

}
