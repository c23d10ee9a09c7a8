/*
 * Launchpad label size factors from 0 for NONE up to 0.15 for XXLARGE; getSize returns each
 * constant's stored factor.
 */
package com.ralvaria.gc.view;

import android.util.DisplayMetrics;

public enum LaunchpadLabelSizeEnum {

    NONE(0),
    XSMALL(0.05f),
    SMALL(0.07f),
    NORMAL(0.08f),
    LARGE(0.1f),
    XLARGE(0.12f),
    XXLARGE(0.15f);

    private float size;

    LaunchpadLabelSizeEnum(float multiplier) {
        this.size = multiplier;
    }

    public float getSize(DisplayMetrics metrics) {
        return size;
    }
}
