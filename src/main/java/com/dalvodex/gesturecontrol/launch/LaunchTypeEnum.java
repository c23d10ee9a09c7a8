package com.dalvodex.gesturecontrol.launch;

/**
 * This enumeration is intended for listing the actions that are possible in GestureControl.
 * 
 */
public enum LaunchTypeEnum {
    /**
     * Goes back to the launchpad.
     */
    LAUNCHPAD("启动面板"),

    /**
     * Performs an action.
     */
    ACTION("操作"),

    /**
     * Uses a shortcut.
     */
    SHORTCUT("快捷方式"),

    /**
     * Opens an application.
     */
    APPLICATION("应用"),

    /**
     * Defines an empty trigger.
     */
    EMPTY("<无>");

    /**
     * Fixed display text for each type, set directly here instead of through a string resource.
     */
    private String title;

    private LaunchTypeEnum(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

}
