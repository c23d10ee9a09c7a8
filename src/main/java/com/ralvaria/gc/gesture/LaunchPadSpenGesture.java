/*
 * Defines the built-in one-point S-Pen gesture parsed from "DR-UR" with parse flag true and
 * metastate 1, which opens the launchpad at the CENTER position.
 */
package com.ralvaria.gc.gesture;

import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.launchpad.LaunchpadTypeEnum;

public class LaunchPadSpenGesture extends DefaultGesture {
	public LaunchPadSpenGesture(){
		super();
		super.setName("LaunchPad");
		super.setPointCount(1);
		super.parse("DR-UR",true);
		super.setMetastate(1);
		Launch launch = new Launch(LaunchTypeEnum.LAUNCHPAD);
		launch.setLaunchpadPosition(LaunchpadTypeEnum.CENTER);
		super.setLaunch(launch);
	}
}
