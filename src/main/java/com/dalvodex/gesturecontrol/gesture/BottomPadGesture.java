/*
 * Defines a built-in three-pointer gesture named 启动栏 with path "U" that opens the BOTTOM launchpad
 * instead of running an action.
 */
package com.dalvodex.gesturecontrol.gesture;

import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;
import com.dalvodex.gesturecontrol.launchpad.LaunchpadTypeEnum;
import com.dalvodex.gesturecontrol.trigger.TriggerEnum;

public class BottomPadGesture extends DefaultGesture {

    public BottomPadGesture() {
        super.setPointCount(3);
        super.setName("启动栏");
        super.parse("U",false);
        Launch launch = new Launch(LaunchTypeEnum.LAUNCHPAD);
        launch.setLaunchpad(LaunchpadTypeEnum.BOTTOM);
        super.setLaunch(launch);
        // Starts with TriggerEnum.NONE; passing true later sets the BOTTOM zone, the same one
        // BarGesture uses by default.
        setBorderRequired(false);
    }
    @Override
    public void setBorderRequired(boolean b) {
        setStartingZones(b ? TriggerEnum.BOTTOM : TriggerEnum.NONE);
    }
}
