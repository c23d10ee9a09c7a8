package com.dalvodex.gesturecontrol.gesture;

import com.dalvodex.gesturecontrol.launch.ActionEnum;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;

public class ScreenshotSpenGesture extends DefaultGesture {

    /**
     * Pen "H" stroke with metastate 1. Unlike most pen gestures here, it sets no starting zone.
     */
    public ScreenshotSpenGesture() {
        super.setName("三星屏幕截图");
        super.setPointCount(1);
        super.parse("H", true);
        super.setMetastate(1);

        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.SAMSUNG_SCREENSHOT);
        super.setLaunch(launch);
    }

}
