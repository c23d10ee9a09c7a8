package com.dalvodex.gesturecontrol.gesture;

import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;
import com.dalvodex.gesturecontrol.launchpad.LaunchpadTypeEnum;

public class LaunchPadGesture extends DefaultGesture {
    /**
     * Multi-touch default with four points, opening the CENTER launchpad. Renaming the class loses
     * its stored settings.
     */
    public LaunchPadGesture() {
        super();
        super.setPointCount(4);
        super.setName("启动面板");
        super.parse("E",false);
        Launch launch = new Launch(LaunchTypeEnum.LAUNCHPAD);
        launch.setLaunchpad(LaunchpadTypeEnum.CENTER);
        super.setLaunch(launch);
	}
}
