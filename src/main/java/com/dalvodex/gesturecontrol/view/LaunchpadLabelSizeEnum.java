package com.dalvodex.gesturecontrol.view;

import android.util.DisplayMetrics;

/**
 * Label size values. NONE is zero, and the rest run from 0.05 to 0.15.
 */
public enum LaunchpadLabelSizeEnum {

    NONE(0),
    XSMALL(0.05f),
    小(0.07f),
    普通(0.08f),
    大(0.1f),
    较大(0.12f),
    超大(0.15f);

    private float size;

    LaunchpadLabelSizeEnum(float multiplier) {
        this.size = multiplier;
    }

    public float getSize(DisplayMetrics metrics) {
        return size;
    }
}
