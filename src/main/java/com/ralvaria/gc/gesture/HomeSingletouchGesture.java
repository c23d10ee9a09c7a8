/*
 * Defines the built-in one-point gesture parsed from "D-L" with parse flag false, which launches
 * the HOME action and has RIGHT_TOP_THIRD as its starting trigger zone.
 */
package com.ralvaria.gc.gesture;

import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.trigger.TriggerEnum;

public class HomeSingletouchGesture extends DefaultGesture {
    public HomeSingletouchGesture() {
        super();
        super.setPointCount(1);
        super.setName("Home");
        super.parse("D-L",false);
        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.HOME);
        super.setLaunch(launch);
        setStartingZones(TriggerEnum.RIGHT_TOP_THIRD);
	}
}
