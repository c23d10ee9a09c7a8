package com.dalvodex.gesturecontrol.gesture;

import com.dalvodex.gesturecontrol.launch.ActionEnum;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;

public class DisableTouchSpenGesture extends DefaultGesture {

    public DisableTouchSpenGesture() {
        super.setName("停用手指触摸");
        super.setPointCount(1);
        // Parsed with true and given metastate 1, as BackSpenGesture is; this path has four
        // segments.
        super.parse("R-DL-R-UL",true);
        super.setMetastate(1);
        Launch launch= new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.DISABLE_TOUCH);
        super.setLaunch(launch);
    }
}
