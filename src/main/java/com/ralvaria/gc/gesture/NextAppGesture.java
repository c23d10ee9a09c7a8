package com.dalvodex.gesturecontrol.gesture;

import com.dalvodex.gesturecontrol.launch.ActionEnum;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;

/**
 * Four-pointer "L" stroke that runs the APP_NEXT action; no starting zone or metastate is set
 * here.
 */
public class NextAppGesture extends DefaultGesture {

    public NextAppGesture() {
        super.setPointCount(4);
        super.setName("下个应用");
        super.parse("L", false);

        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.APP_NEXT);
        super.setLaunch(launch);
    }

}
