package com.dalvodex.gesturecontrol.gesture;

import com.dalvodex.gesturecontrol.launch.ActionEnum;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;

public class ScreenOffGesture extends DefaultGesture {

    /**
     * Needs five pointers, unlike ScreenOffSingletouchGesture, which maps a one-pointer "U" stroke
     * to the same SCREEN_OFF action.
     */
    public ScreenOffGesture() {
        super.setPointCount(5);
        super.setName("关闭屏幕");
        super.parse("CCW", false); // draw 'circle' only counter clockwise

        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.SCREEN_OFF);
        super.setLaunch(launch);
    }

}
