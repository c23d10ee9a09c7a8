/*
 * Builds a built-in three-point gesture named LaunchBar on path "U" that opens the launchpad at
 * its BOTTOM position. No border is required by default, and requiring one limits starts to the
 * BOTTOM zone.
 */
package com.ralvaria.gc.gesture;

import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.launchpad.LaunchpadTypeEnum;
import com.ralvaria.gc.trigger.TriggerEnum;

public class BottomPadGesture extends DefaultGesture {
	public BottomPadGesture() {
		super.setPointCount(3);
		super.setName("LaunchBar");
		super.parse("U", false);

		Launch launch = new Launch(LaunchTypeEnum.LAUNCHPAD);
		launch.setLaunchpadPosition(LaunchpadTypeEnum.BOTTOM);
		super.setLaunch(launch);
		setBorderRequired(false);
	}

	@Override
	public void setBorderRequired(boolean borderRequired) {
		setStartingZones(borderRequired ? TriggerEnum.BOTTOM : TriggerEnum.NONE);
	}
}
