/*
 * Lists each action a gesture can trigger, with a display title, a drawable icon, an optional
 * toggle message and a minimum SDK level. Constants built with the two-argument constructor or the
 * title-toggle-icon constructor get minimum SDK 12; only FORWARD, RECENT and SETTINGS_PANEL pass
 * their own level. Only PAUSE_GC and DISABLE_TOUCH set a toggle message, so getToggleMessage
 * returns null for every other constant.
 */
package com.ralvaria.gc.launch;

import com.ralvaria.launchpad.R;

public enum ActionEnum {

    HOME("Home", R.drawable.ic_home_grey600_48dp),
    KILL("Kill App", R.drawable.ic_close_grey600_48dp),
    BACK("Back",  R.drawable.ic_back_grey600_48dp),
    /**
     * The third argument is the minimum SDK level, here 15 instead of the default 12.
     */
    FORWARD("Forward", R.drawable.ic_forward, 15),
    RECENT("Recent Applications Dialog (HC 3.2)", R.drawable.ic_recent_apps, 13),
    RECENT_LIST("Recent Apps", R.drawable.ic_check_box_outline_blank_grey600_48dp),
    MENU("Menu", R.drawable.ic_more_vert_grey600_48dp),
    NOTIFICATION_PANEL("Notification Panel", R.drawable.ic_notifications_none_grey600_48dp),
    SETTINGS_PANEL("Settings Panel", R.drawable.ic_settings_applications_grey600_48dp, 17),
    TOGGLE_BAR("Full Screen",  R.drawable.ic_fullscreen_grey600_48dp),
    /**
     * The second string is the toggle message, so this constant uses the title-toggle-icon
     * constructor.
     */
    PAUSE_GC("Suspend gestures", "Gestures", R.drawable.ic_suspend_gesture_grey600_48dp),
    EXIT_GC("Exit", R.drawable.ic_highlight_remove_grey600_48dp),
    SCREEN_OFF("Screen Off", R.drawable.ic_power_grey600_48dp),
    POWER_MENU("Power Menu", R.drawable.ic_settings_power_grey600_48dp),
    MEDIA_PLAY("Media Play", R.drawable.ic_play_arrow_grey600_48dp),
    MEDIA_PAUSE("Media Pause", R.drawable.ic_pause_grey600_48dp),
    MEDIA_STOP("Media Stop", R.drawable.ic_stop_grey600_48dp),
    MEDIA_CLOSE("Media Close", R.drawable.ic_close),
    MEDIA_PLAY_PAUSE("Media Play/Pause", R.drawable.ic_play_pause_grey600_48dp),
    MEDIA_PREVIOUS("Media Prev", R.drawable.ic_skip_previous_grey600_48dp),
    MEDIA_NEXT("Media Next", R.drawable.ic_skip_next_grey600_48dp),
    ALT_TAB("Alt+Tab", R.drawable.ic_flip_to_front_grey600_48dp),
    APP_PREVIOUS("App Prev",  R.drawable.ic_exit_to_app_grey600_48dp),
    APP_NEXT("App Next",  R.drawable.ic_exit_to_app_left_grey600_48dp),
    /**
     * VOLUME and VOLUME_MEDIA share one icon, as do several other constants, so an icon alone
     * cannot identify an action.
     */
    VOLUME("Volume",  R.drawable.ic_volume_up_grey600_48dp),
    VOLUME_MEDIA("Media Volume",  R.drawable.ic_volume_up_grey600_48dp),
    SEARCH("Search",  R.drawable.ic_search_grey600_48dp),
    LONG_SEARCH("Search (long press)",  R.drawable.ic_search_grey600_48dp),
    SEARCH_VOICE("Voice Search",  R.drawable.ic_keyboard_voice_grey600_48dp),
    INPUT_METHOD("Input Method",  R.drawable.ic_keyboard_grey600_48dp),
    /**
     * Not listed in any ActionGroupEnum group, so ActionGroupEnum.getActions never returns it.
     */
    SAMSUNG_GESTURE("Samsung Gesture",  R.drawable.ic_pause),
    TOGGLE_ROTATION("Screen Rotation", R.drawable.ic_screen_rotation_grey600_48dp),
    TOGGLE_WIFI("Wi-Fi",  R.drawable.ic_signal_wifi_statusbar_null_grey600_48dp),
    TOGGLE_BLUETOOTH("Bluetooth",  R.drawable.ic_bluetooth_grey600_48dp),
    TOGGLE_SOUND("Mute Sound", R.drawable.ic_volume_off_grey600_48dp),
    REFRESH("Refresh", R.drawable.ic_refresh_grey600_48dp),
    PAGE_TOP("Page Top", R.drawable.ic_vertical_align_top_grey600_48dp),
    PAGE_END("Page End", R.drawable.ic_vertical_align_bottom_grey600_48dp),
    PAGE_UP("Page Up", R.drawable.ic_call_made_grey600_48dp),
    PAGE_DOWN("Page Down", R.drawable.ic_call_made_reverse_grey600_48dp),

    // samsung only

    SAMSUNG_MULTIWINDOW("Multiwindow menu (Samsung)", R.drawable.ic_multiwindow),
    /**
     * Of the Samsung entries, only SAMSUNG_SCREENSHOT is in an ActionGroupEnum group; this one,
     * the two below and SAMSUNG_MULTIWINDOW are in none.
     */
    SAMSUNG_SNOTE("S Note Popup (Samsung)", R.drawable.ic_note),
    SAMSUNG_ACTION_MEMO("Action Memo (Samsung)", R.drawable.ic_note),
    SAMSUNG_AIR_COMMAND("Air Command (Samsung)", R.drawable.ic_note),
    SAMSUNG_SCREENSHOT("Screenshot (Samsung)", R.drawable.ic_now_wallpaper_grey600_48dp),

    DISABLE_TOUCH("Disable touch input", "Disable touch input", R.drawable.ic_screen_lock_portrait_grey600_48dp)

    ;

    private String title;

    /**
     * Null unless the title-toggle-icon constructor set it.
     */
    private String toggleMessage;

    private int icon;

    /**
     * Minimum SDK level the action needs; 12 unless the constant passes its own.
     */
    private int minSdk;

    ActionEnum(String title, int icon) {
        this.title = title;
        this.icon = icon;
        this.minSdk = 12;
    }

    ActionEnum(String title, String toggleMessage, int icon) {
        this.title = title;
        this.toggleMessage = toggleMessage;
        this.icon = icon;
        this.minSdk = 12;
    }

    /**
     * The only constructor that sets minSdk explicitly; it leaves toggleMessage null.
     */
    ActionEnum(String title, int icon, int minSdk) {
        this.title = title;
        this.icon = icon;
        this.minSdk = minSdk;
    }

    public String getTitle() {
        return title;
    }

    public String getToggleMessage() {
        return toggleMessage;
    }

    public int getIcon() {
        return icon;
    }

    public int getMinSdk() {
        return minSdk;
    }
}
