/*
 * Defines the built-in four-point gesture parsed from "E" with parse flag false, which opens the
 * launchpad at the CENTER position instead of running an action.
 */
package com.ralvaria.gc.gesture;

import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.launchpad.LaunchpadTypeEnum;

public class LaunchPadGesture extends DefaultGesture {
    public LaunchPadGesture() {
        super();
        super.setPointCount(4);
        super.setName("LaunchPad");
        super.parse("E",false);
        Launch launch = new Launch(LaunchTypeEnum.LAUNCHPAD);
        launch.setLaunchpadPosition(LaunchpadTypeEnum.CENTER);
        super.setLaunch(launch);
	}
}
