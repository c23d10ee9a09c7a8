package com.dalvodex.gesturecontrol.view;

import android.util.DisplayMetrics;

/**
 * Launchpad item scale factors from 0.75 up to 3.0, with 普通 at 1.0.
 */
public enum LaunchpadItemSizeEnum {
    小(0.75f),
    普通(1.0f),
    大(1.5f),
    较大(2.0f),
    超大(3.0f);

    private float multiplier;

    LaunchpadItemSizeEnum(float multiplier) {
        this.multiplier = multiplier;
    }

    public float getMultiplier(DisplayMetrics metrics) {
        return multiplier;
    }
}
