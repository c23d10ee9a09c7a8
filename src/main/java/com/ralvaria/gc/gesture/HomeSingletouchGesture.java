package com.dalvodex.gesturecontrol.gesture;

import com.dalvodex.gesturecontrol.launch.ActionEnum;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;
import com.dalvodex.gesturecontrol.trigger.TriggerEnum;

public class HomeSingletouchGesture extends DefaultGesture {
    /**
     * Single-touch HOME variant with one point. The starting zone is limited to RIGHT_TOP_THIRD.
     * Its simple class name keys the stored settings.
     */
    public HomeSingletouchGesture() {
        super();
        super.setPointCount(1);
        super.setName("主屏幕");
        super.parse("D-L",false);
        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.HOME);
        super.setLaunch(launch);
        setStartingZones(TriggerEnum.RIGHT_TOP_THIRD);
	}
}
