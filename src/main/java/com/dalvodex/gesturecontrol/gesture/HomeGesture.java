/*
 * Defines the built-in four-point gesture parsed from "P" with parse flag false, which launches
 * the HOME action when matched.
 */
package com.dalvodex.gesturecontrol.gesture;

import com.dalvodex.gesturecontrol.launch.ActionEnum;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;

public class HomeGesture extends DefaultGesture {
    public HomeGesture() {
        super();
        super.setPointCount(4);
        super.setName("主屏幕");
        super.parse("P",false);
        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.HOME);
        super.setLaunch(launch);
	}
}
