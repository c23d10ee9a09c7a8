package com.dalvodex.gesturecontrol.gesture;

import com.dalvodex.gesturecontrol.launch.ActionEnum;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;

public class HomeSpenGesture extends DefaultGesture {
	/**
	 * Built only in S-Pen mode. Unlike the touch variants, it sets metastate 1 and passes true to
	 * parse.
	 */
	public HomeSpenGesture(){
		super();
		super.setName("主屏幕");
		super.setPointCount(1);
		super.parse("U",true);
		super.setMetastate(1);
		Launch launch = new Launch(LaunchTypeEnum.ACTION);
		launch.setAction(ActionEnum.HOME);
		super.setLaunch(launch);
	}
}
