package com.dalvodex.gesturecontrol.gesture;

import com.dalvodex.gesturecontrol.launch.ActionEnum;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;
import com.dalvodex.gesturecontrol.trigger.TriggerEnum;

public class NextAppSpenGesture extends DefaultGesture {

    /**
     * Single-pointer "L" stroke with metastate 1, accepted only from the right-centre third. It
     * has the same name and action as NextAppGesture.
     */
    public NextAppSpenGesture() {
        super.setName("下个应用");
        super.setPointCount(1);
        super.parse("L", true);
        super.setMetastate(1);

        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.APP_NEXT);
        super.setLaunch(launch);
        super.setStartingZones(TriggerEnum.RIGHT_CENTER_THIRD);
    }

}
