package com.dalvodex.gesturecontrol.gesture;

import com.dalvodex.gesturecontrol.launch.ActionEnum;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;

/**
 * Built-in four-point gesture that triggers ALT_TAB; it sets no starting zone.
 */
public class AltTabGesture extends DefaultGesture {

    public AltTabGesture() {
        super.setPointCount(4);
        super.setName("切换窗口");
        super.parse("T-T",false);
        Launch launch= new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.ALT_TAB);
        super.setLaunch(launch);
    }
}
