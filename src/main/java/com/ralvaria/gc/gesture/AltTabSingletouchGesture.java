package com.dalvodex.gesturecontrol.gesture;

import com.dalvodex.gesturecontrol.launch.ActionEnum;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;
import com.dalvodex.gesturecontrol.trigger.TriggerEnum;

public class AltTabSingletouchGesture extends DefaultGesture {

    public AltTabSingletouchGesture() {
        super.setName("切换窗口");
        super.setPointCount(1);
        super.parse("U-R",false);
        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.ALT_TAB);
        super.setLaunch(launch);
        // The start must be in the left-centre third, the zone BottomPadSingletouchGesture also
        // uses with its "D-R" path.
        setStartingZones(TriggerEnum.LEFT_CENTER_THIRD);
    }
}
