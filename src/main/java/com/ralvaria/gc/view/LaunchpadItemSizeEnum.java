package com.ralvaria.gc.view;

import android.util.DisplayMetrics;

/**
 * Launchpad item scale factors from 0.75 up to 3.0, with NORMAL at 1.0.
 */
public enum LaunchpadItemSizeEnum {
    SMALL(0.75f),
    NORMAL(1.0f),
    LARGE(1.5f),
    XLARGE(2.0f),
    XXLARGE(3.0f);

    private float multiplier;

    LaunchpadItemSizeEnum(float multiplier) {
        this.multiplier = multiplier;
    }

    public float getMultiplier(DisplayMetrics metrics) {
        return multiplier;
    }
}
