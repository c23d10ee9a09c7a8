package com.dalvodex.gesturecontrol.gesture;

import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;
import com.dalvodex.gesturecontrol.launchpad.LaunchpadTypeEnum;
import com.dalvodex.gesturecontrol.trigger.TriggerEnum;

public class LaunchPadSingletouchGesture extends DefaultGesture {
    /**
     * Single-touch variant that opens the LEFT launchpad. The starting zone is limited to
     * LEFT_CENTER_THIRD. Its simple class name keys the stored settings.
     */
    public LaunchPadSingletouchGesture() {
        super();
        super.setPointCount(1);
        super.setName("启动面板");
        super.parse("R",false);
        Launch launch = new Launch(LaunchTypeEnum.LAUNCHPAD);
        launch.setLaunchpad(LaunchpadTypeEnum.LEFT);
        super.setLaunch(launch);
        setStartingZones(TriggerEnum.LEFT_CENTER_THIRD);
	}
}
