package com.dalvodex.gesturecontrol.gesture;

import com.dalvodex.gesturecontrol.launch.ActionEnum;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;

public class BackSpenGesture extends DefaultGesture{

    public BackSpenGesture() {
        super.setName("返回");
        super.setPointCount(1);
        // Parsed with true and given metastate 1, unlike the finger gestures in this package.
        super.parse("DL-DR",true);
        super.setMetastate(1);
        Launch launch= new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.BACK);
        super.setLaunch(launch);
    }

}
