/*
 * Defines the built-in one-point S-Pen gesture parsed from "UR-DR" with parse flag true and
 * metastate 1, which launches the MENU action.
 */
package com.ralvaria.gc.gesture;

import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;

public class MenuSpenGesture extends DefaultGesture {
	public MenuSpenGesture(){
		super();
		super.setName("Menu");
		super.setPointCount(1);
		super.parse("UR-DR",true);
		super.setMetastate(1);
		Launch launch = new Launch(LaunchTypeEnum.ACTION);
		launch.setAction(ActionEnum.MENU);
		super.setLaunch(launch);
	}
}
