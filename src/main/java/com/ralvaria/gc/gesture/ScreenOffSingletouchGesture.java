package com.dalvodex.gesturecontrol.gesture;

import com.dalvodex.gesturecontrol.launch.ActionEnum;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;
import com.dalvodex.gesturecontrol.trigger.TriggerEnum;

public class ScreenOffSingletouchGesture extends DefaultGesture {

    public ScreenOffSingletouchGesture() {
        super.setPointCount(1);
        super.setName("关闭屏幕");
        super.parse("U", false);

        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.SCREEN_OFF);
        super.setLaunch(launch);
        // Restricted to RIGHT_TOP_THIRD, so the one-pointer "U" stroke runs SCREEN_OFF only from
        // that zone.
        super.setStartingZones(TriggerEnum.RIGHT_TOP_THIRD);
    }

}
