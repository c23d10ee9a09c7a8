/*
 * Default gesture with pointer count 4 and path "P", parsed with false, that launches the HOME
 * action.
 */
package com.ralvaria.gc.gesture;

import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;

public class HomeGesture extends DefaultGesture {
	
	public HomeGesture() {
		super.setPointCount(4);
		super.setName("Home");
		super.parse("P", false);
		Launch launch = new Launch(LaunchTypeEnum.ACTION);
		launch.setAction(ActionEnum.HOME);
		super.setLaunch(launch);
	}
	
}
