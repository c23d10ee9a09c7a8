package com.dalvodex.gesturecontrol.launchpad;

import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.launch.LaunchListType;
import com.dalvodex.gesturecontrol.util.MessageContainer;
import com.dalvodex.gesturecontrol.view.AbstractLaunchPadActivity;
import com.dalvodex.gesturecontrol.view.LaunchPadBottomActivity;
import com.dalvodex.gesturecontrol.view.LaunchPadCenterActivity;
import com.dalvodex.gesturecontrol.view.LaunchPadLeftActivity;
import com.dalvodex.gesturecontrol.view.LaunchPadRightActivity;
import com.dalvodex.gesturecontrol.view.LaunchPadTopActivity;

/**
 * This enumeration lists the available launchpads.
 * 
 */
public enum LaunchpadTypeEnum implements MessageContainer.MessageKey, LaunchListType {
    /**
     * Each launchpad pairs a label resource with the activity class that shows it.
     */
    CENTER(R.string.launchpad_center, LaunchPadCenterActivity.class),
    LEFT(R.string.launchpad_left, LaunchPadLeftActivity.class),
    RIGHT(R.string.launchpad_right, LaunchPadRightActivity.class),
    TOP(R.string.launchpad_top, LaunchPadTopActivity.class),
    BOTTOM(R.string.launchpad_bottom, LaunchPadBottomActivity.class);

    private int messageKey;
    private Class<? extends AbstractLaunchPadActivity> activityClass;

    private LaunchpadTypeEnum(int messageKey, Class<? extends AbstractLaunchPadActivity> activityClass) {
        this.messageKey = messageKey;
        this.activityClass = activityClass;
    }

    @Override
    public int getMessageKey() {
        return this.messageKey;
    }

    /**
     * Launchpad lists are never sorted by title. They keep the order they were added in, restored
     * from saved sequence numbers.
     */
    @Override
    public boolean isSortable() {
        return false;
    }

    public Class<? extends AbstractLaunchPadActivity> getActivityClass() {
        return activityClass;
    }
}
