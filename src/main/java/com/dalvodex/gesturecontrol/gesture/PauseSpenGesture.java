/*
 * Preset gesture with one point and metastate 1 that parses "D" with a true flag. It starts only
 * from TriggerEnum.TOP, is marked to ignore pause, and launches the PAUSE_GC action.
 */
package com.dalvodex.gesturecontrol.gesture;

import com.dalvodex.gesturecontrol.launch.ActionEnum;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;
import com.dalvodex.gesturecontrol.trigger.TriggerEnum;

public class PauseSpenGesture extends DefaultGesture {

    public PauseSpenGesture() {
        super.setName("暂停手势");
        super.setPointCount(1);
        super.parse("D", true);
        super.setMetastate(1);
        super.setStartingZones(TriggerEnum.TOP);

        super.setIgnorePause(true);

        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.PAUSE_GC);
        super.setLaunch(launch);
    }

    @Override
    public void setBorderRequired(boolean borderRequired) {
        // The argument is discarded, so this gesture always stores false.
        super.setBorderRequired(false);
    }

}
