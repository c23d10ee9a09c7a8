package com.dalvodex.gesturecontrol.gesture;

import com.dalvodex.gesturecontrol.launch.ActionEnum;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;
import com.dalvodex.gesturecontrol.trigger.TriggerEnum;

public class PrevAppSpenGesture extends DefaultGesture {

    /**
     * Single-pointer "R" stroke with metastate 1, limited to the left-centre third. This mirrors
     * the right-centre zone of NextAppSpenGesture.
     */
    public PrevAppSpenGesture() {
        super.setName("上个应用");
        super.setPointCount(1);
        super.parse("R", false);
        super.setMetastate(1);

        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.APP_PREVIOUS);
        super.setLaunch(launch);
        super.setStartingZones(TriggerEnum.LEFT_CENTER_THIRD);
    }

}
