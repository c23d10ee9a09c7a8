/*
 * Builds a built-in three-point gesture on path "D" that launches the BACK action. It has no
 * starting-zone requirement by default, and requiring a border restricts starts to the TOP zone.
 */
package com.ralvaria.gc.gesture;

import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.trigger.TriggerEnum;

public class BackGesture extends DefaultGesture {
	public BackGesture() {
		super.setPointCount(3);
		super.setName("Back");
		super.parse("D", false);

		Launch launch = new Launch(LaunchTypeEnum.ACTION);
		launch.setAction(ActionEnum.BACK);
		super.setLaunch(launch);
		setBorderRequired(false);
	}

	@Override
	public void setBorderRequired(boolean borderRequired) {
		setStartingZones(borderRequired ? TriggerEnum.TOP : TriggerEnum.NONE);
	}
}
