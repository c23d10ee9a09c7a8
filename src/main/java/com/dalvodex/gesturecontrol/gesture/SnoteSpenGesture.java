package com.dalvodex.gesturecontrol.gesture;

import com.dalvodex.gesturecontrol.launch.ActionEnum;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;

public class SnoteSpenGesture extends DefaultGesture {

    /**
     * Pen "T-T" stroke with metastate 1 that runs SAMSUNG_SNOTE. No starting zone is set here.
     */
    public SnoteSpenGesture() {
        super.setName("三星 S Note");
        super.setPointCount(1);
        super.parse("T-T", true);
        super.setMetastate(1);

        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.SAMSUNG_SNOTE);
        super.setLaunch(launch);
    }

}
