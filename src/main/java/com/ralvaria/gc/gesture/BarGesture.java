/*
 * Builds a built-in four-point gesture named Status Bar on path "U" that launches the TOGGLE_BAR
 * action. It requires a border by default, which limits starts to the BOTTOM zone.
 */
package com.ralvaria.gc.gesture;

import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.trigger.TriggerEnum;

public class BarGesture extends DefaultGesture {
	public BarGesture() {
		super.setPointCount(4);
		super.setName("Status Bar");
		super.parse("U", false);

		Launch launch = new Launch(LaunchTypeEnum.ACTION);
		launch.setAction(ActionEnum.TOGGLE_BAR);
		super.setLaunch(launch);
		setBorderRequired(true);
	}

	@Override
	public void setBorderRequired(boolean borderRequired) {
		setStartingZones(borderRequired ? TriggerEnum.BOTTOM : TriggerEnum.NONE);
	}
}
