/*
 * Names the five launchpads and gives each one a string resource key for its label through
 * MessageContainer.MessageKey, while LaunchListType gets its sortable flag from isSortable.
 */
package com.ralvaria.gc.launchpad;

import com.ralvaria.gc.launch.LaunchListType;
import com.ralvaria.gc.util.MessageContainer;
import com.ralvaria.gclib.R;

/**
 * This enumeration lists the available launchpads.
 * 
 */
public enum LaunchpadTypeEnum implements MessageContainer.MessageKey, LaunchListType {
    /**
     * Each launchpad has a label resource; LaunchpadService shows it.
     */
    CENTER(R.string.launchpad_center),
    LEFT(R.string.launchpad_left),
    RIGHT(R.string.launchpad_right),
    TOP(R.string.launchpad_top),
    BOTTOM(R.string.launchpad_bottom);

    private int messageKey;

    private LaunchpadTypeEnum(int messageKey) {
        this.messageKey = messageKey;
    }

    @Override
    public int getMessageKey() {
        return this.messageKey;
    }

    @Override
    public boolean isSortable() {
        return false;
    }
}
