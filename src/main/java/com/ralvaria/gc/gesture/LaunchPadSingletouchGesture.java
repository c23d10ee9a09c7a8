/*
 * Defines the built-in one-point gesture parsed from "R" with parse flag false, which opens the
 * launchpad at the LEFT position and has LEFT_CENTER_THIRD as its starting trigger zone.
 */
package com.ralvaria.gc.gesture;

import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.launchpad.LaunchpadTypeEnum;
import com.ralvaria.gc.trigger.TriggerEnum;

public class LaunchPadSingletouchGesture extends DefaultGesture {
    public LaunchPadSingletouchGesture() {
        super();
        super.setPointCount(1);
        super.setName("LaunchPad");
        super.parse("R",false);
        Launch launch = new Launch(LaunchTypeEnum.LAUNCHPAD);
        launch.setLaunchpadPosition(LaunchpadTypeEnum.LEFT);
        super.setLaunch(launch);
        setStartingZones(TriggerEnum.LEFT_CENTER_THIRD);
	}
}
