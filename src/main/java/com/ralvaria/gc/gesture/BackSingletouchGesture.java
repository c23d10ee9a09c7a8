package com.dalvodex.gesturecontrol.gesture;

import com.dalvodex.gesturecontrol.launch.ActionEnum;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;
import com.dalvodex.gesturecontrol.trigger.TriggerEnum;

public class BackSingletouchGesture extends DefaultGesture {

    public BackSingletouchGesture() {
        super.setPointCount(1);
        super.setName("返回");
        super.parse("L",false);
        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.BACK);
        super.setLaunch(launch);
        // The start must be in the right top third, shared with BarSingletouchGesture, which
        // differs only by its "U-L" path.
        setStartingZones(TriggerEnum.RIGHT_TOP_THIRD);
    }

}
