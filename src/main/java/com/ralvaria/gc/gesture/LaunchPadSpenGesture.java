package com.dalvodex.gesturecontrol.gesture;

import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;
import com.dalvodex.gesturecontrol.launchpad.LaunchpadTypeEnum;

public class LaunchPadSpenGesture extends DefaultGesture {
	/**
	 * Built only in S-Pen mode, opening the CENTER launchpad. Sets metastate 1 and passes true to
	 * parse.
	 */
	public LaunchPadSpenGesture(){
		super();
		super.setName("启动面板");
		super.setPointCount(1);
		super.parse("DR-UR",true);
		super.setMetastate(1);
		Launch launch = new Launch(LaunchTypeEnum.LAUNCHPAD);
		launch.setLaunchpad(LaunchpadTypeEnum.CENTER);
		super.setLaunch(launch);
	}
}
