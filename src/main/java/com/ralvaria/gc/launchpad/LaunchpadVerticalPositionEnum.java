/*
 * Maps each vertical launchpad position to a string resource key for its label and to an android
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
public enum LaunchpadVerticalPositionEnum implements MessageContainer.MessageKey {
    CENTER(R.string.position_center, Gravity.CENTER_VERTICAL),
    TOP(R.string.position_top, Gravity.TOP),
    BOTTOM(R.string.position_bottom, Gravity.BOTTOM);

    private int messageKey;
    /**
     * Holds only a vertical Gravity constant: CENTER_VERTICAL, TOP or BOTTOM.
     */
    private int gravity;

    private LaunchpadVerticalPositionEnum(int messageKey, int gravity) {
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
