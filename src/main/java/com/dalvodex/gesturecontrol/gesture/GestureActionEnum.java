/*
 * Lists the actions a gesture can be bound to, each with a display title and the lowest SDK level
 * it needs.
 */
package com.dalvodex.gesturecontrol.gesture;

import android.os.Build;

public enum GestureActionEnum {
    NONE("无"),
    HOME("主屏幕"),
    BACK("返回"),
    FORWARD("前进"),
    LAUNCH_PAD("启动面板"),
    RECENT("最近应用对话框 (HC 3.2)",Build.VERSION_CODES.HONEYCOMB_MR2),
    RECENT_LIST("最近应用列表 (ICS)",Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1),
    MENU("菜单"),
    NOTIFICATION_PANEL("通知面板 (ICS)",Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1),
    TOGGLE_BAR("显示/隐藏状态栏"),
    APPLICATION("启动应用…"),
    TASKER("Tasker...");

    private String title;
    private int minSdk;

    GestureActionEnum(String title, int minSdk) {
        this.title = title;
        this.minSdk = minSdk;
    }
    /**
     * Entries given no level get HONEYCOMB_MR1; RECENT needs HONEYCOMB_MR2, and RECENT_LIST and
     * NOTIFICATION_PANEL need ICE_CREAM_SANDWICH_MR1.
     */
    GestureActionEnum(String title)
    {
        this.title = title;
        this.minSdk = Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    public String getTitle() {
        return title;
    }

    public int getMinSdk() {
        return minSdk;
    }

    /**
     * String conversion yields the title, so HOME prints as 主屏幕 rather than its constant name.
     */
    @Override
    public String toString() {
        return title;
    }
}
