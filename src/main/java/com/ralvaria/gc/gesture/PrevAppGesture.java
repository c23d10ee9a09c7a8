package com.dalvodex.gesturecontrol.gesture;

import com.dalvodex.gesturecontrol.launch.ActionEnum;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;

public class PrevAppGesture extends DefaultGesture {

    /**
     * Four-pointer "R" counterpart of NextAppGesture, running APP_PREVIOUS instead of APP_NEXT.
     */
    public PrevAppGesture() {
        super.setPointCount(4);
        super.setName("上个应用");
        super.parse("R", false);

        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.APP_PREVIOUS);
        super.setLaunch(launch);
    }

}
