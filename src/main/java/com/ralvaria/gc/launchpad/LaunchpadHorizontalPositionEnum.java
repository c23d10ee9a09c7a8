/*
 * Maps each horizontal launchpad position to a string resource key for its label and to an android
 * Gravity constant for placement. getMessageKey serves the MessageContainer.MessageKey interface.
 */
package com.ralvaria.gc.launchpad;

import android.view.Gravity;

import com.ralvaria.gc.util.MessageContainer;
import com.ralvaria.gclib.R;

/**
 * This enumeration lets the user define where the launchpad should be drawn on the screen.
 * 
 */
public enum LaunchpadHorizontalPositionEnum implements MessageContainer.MessageKey {
    CENTER(R.string.position_center, Gravity.CENTER_HORIZONTAL),
    LEFT(R.string.position_left, Gravity.LEFT),
    RIGHT(R.string.position_right, Gravity.RIGHT);

    private int messageKey;
    /**
     * Holds only a horizontal Gravity constant: CENTER_HORIZONTAL, LEFT or RIGHT.
     */
    private int gravity;

    private LaunchpadHorizontalPositionEnum(int messageKey, int gravity) {
        this.messageKey = messageKey;
        this.gravity = gravity;
    }

    @Override
    public int getMessageKey() {
        return this.messageKey;
    }

    public int getGravity() {
        return gravity;
    }
}
