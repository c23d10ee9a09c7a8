/*
 * Enumerates the actions a launch can run, pairing each constant with a display title, a drawable
 * icon id, a minimum SDK level and, for some, a toggle message. Which of the three constructors a
 * constant uses depends on its argument types, and the two constructors without an explicit level
 * set minSdk to 12. ActionGroupEnum sorts these constants into menu groups, and preset gestures
 * pick one through Launch.setAction.
 */
package com.dalvodex.gesturecontrol.launch;

import com.dalvodex.gesturecontrol.R;

/**
 * List of Gesture actions
 */
public enum ActionEnum {

    // ------------------------------------------ Status bar

    HOME("主屏幕", R.drawable.ic_home),
    KILL("终止应用", R.drawable.ic_close),
    BACK("返回", R.drawable.ic_back),
    /**
     * A trailing int selects the (title, icon, minSdk) constructor, so FORWARD requires 15 instead
     * of the default 12.
     */
    FORWARD("前进 (浏览器/ICS)", R.drawable.ic_forward, 15),
    RECENT("最近应用对话框 (HC 3.2)", R.drawable.ic_recent_apps, 13),
    RECENT_LIST("最近应用列表 (ICS)", R.drawable.ic_recent_apps, 15),
    MENU("菜单", R.drawable.ic_menu),
    NOTIFICATION_PANEL("通知面板 (ICS)", R.drawable.ic_notification, 15),
    /**
     * SETTINGS_PANEL has the highest explicit minimum in this enum, 17.
     */
    SETTINGS_PANEL("设置面板 (4.2)", R.drawable.ic_notification, 17),
    TOGGLE_BAR("显示/隐藏状态栏", R.drawable.ic_bar),
    /**
     * Two strings select the (title, toggleMessage, icon) constructor, which gives PAUSE_GC a
     * toggle message and the default minSdk of 12.
     */
    PAUSE_GC("暂停/取消暂停手势", "手势", R.drawable.ic_pause),
    EXIT_GC("退出 SPen 控制", R.drawable.ic_exit),
    SCREEN_OFF("关闭屏幕", R.drawable.ic_screen_off),
    POWER_MENU("电源菜单", R.drawable.ic_screen_off),

    // ------------------------------------------ Media

    MEDIA_PLAY("上个媒体", R.drawable.ic_media_play),
    MEDIA_PAUSE("播放/暂停媒体", R.drawable.ic_media_pause),
    MEDIA_STOP("停止媒体", R.drawable.ic_media_stop),
    MEDIA_CLOSE("关闭媒体", R.drawable.ic_close),
    MEDIA_PLAY_PAUSE("播放/暂停媒体", R.drawable.ic_media_play_pause),
    MEDIA_PREVIOUS("Media Prev", R.drawable.ic_media_prev),
    MEDIA_NEXT("下个媒体", R.drawable.ic_media_next),

    // ------------------------------------------ Application manager

    ALT_TAB("切换窗口", R.drawable.ic_recent_apps),
    APP_PREVIOUS("上个应用", R.drawable.ic_prev_app),
    APP_NEXT("下个应用", R.drawable.ic_next_app),

    // ------------------------------------------ Buttons

    VOLUME("音量", R.drawable.ic_volume),
    VOLUME_MEDIA("媒体音量", R.drawable.ic_volume_media),
    SEARCH("搜索", R.drawable.ic_search),
    LONG_SEARCH("搜索（按住）", R.drawable.ic_search),
    SEARCH_VOICE("语音搜索", R.drawable.ic_voice),
    INPUT_METHOD("输入法", R.drawable.ic_input),
    SAMSUNG_GESTURE("三星手势", R.drawable.ic_pause),

    // ------------------------------------------ Toggles

    TOGGLE_ROTATION("屏幕旋转", R.drawable.ic_rotation),
    TOGGLE_WIFI("Wi-Fi", R.drawable.ic_wifi),
    TOGGLE_BLUETOOTH("蓝牙", R.drawable.ic_bluetooth),
    TOGGLE_SOUND("声音", R.drawable.ic_volume),

    // ------------------------------------------ Browser

    PAGE_TOP("页首", R.drawable.ic_page_top),
    PAGE_END("页尾", R.drawable.ic_page_end),
    PAGE_UP("上页", R.drawable.ic_page_up),
    PAGE_DOWN("下页", R.drawable.ic_page_down),

    // ------------------------------------------ Samsung

    SAMSUNG_MULTIWINDOW("多窗口菜单（三星）", R.drawable.ic_multiwindow),
    SAMSUNG_SNOTE("三星 S Note", R.drawable.ic_note),
    SAMSUNG_SCREENSHOT("屏幕截图（三星）", R.drawable.ic_note),

    // ------------------------------------------ GMD

    DISABLE_TOUCH("停用手指触摸", "停用手指触摸", R.drawable.ic_no_touch);

    // title
    private String title;
    /**
     * Null for every constant except PAUSE_GC and DISABLE_TOUCH, because only the two-string
     * constructor assigns it.
     */
    private String toggleMessage;

    // icon id
    private int icon;

    // minimum SDK required
    private int minSdk;

    ActionEnum(String title, int icon, int minSdk) {
        this.title = title;
        this.icon = icon;
        this.minSdk = minSdk;
    }

    ActionEnum(String title, String toggleMessage, int icon) {
        this.title = title;
        this.toggleMessage = toggleMessage;
        this.icon = icon;
        // Both constructors without a level argument set 12 here, and the explicit values are 13,
        // 15 and 17, so getMinSdk never returns less than 12.
        minSdk = 12;
    }

    ActionEnum(String title, int icon) {
        this.title = title;
        this.icon = icon;
        minSdk = 12;
    }

    public String getTitle() {
        return title;
    }

    public String getToggleMessage() {
        return toggleMessage;
    }

    /**
     * Icon ids repeat across constants, e.g. RECENT, RECENT_LIST and ALT_TAB all use
     * ic_recent_apps, so an icon does not identify an action.
     */
    public int getIcon() {
        return icon;
    }

    public int getMinSdk() {
        return minSdk;
    }

}
