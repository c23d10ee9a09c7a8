/*
 * Defines the built-in one-point S-Pen gesture parsed from "U" with parse flag true and metastate
 * 1, which launches the HOME action.
 */
package com.ralvaria.gc.gesture;

import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;

public class HomeSpenGesture extends DefaultGesture {
	public HomeSpenGesture(){
		super();
		super.setName("Home");
		super.setPointCount(1);
		super.parse("U",true);
		super.setMetastate(1);
		Launch launch = new Launch(LaunchTypeEnum.ACTION);
		launch.setAction(ActionEnum.HOME);
		super.setLaunch(launch);
	}
}
