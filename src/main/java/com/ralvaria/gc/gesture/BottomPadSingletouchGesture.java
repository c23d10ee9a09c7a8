package com.dalvodex.gesturecontrol.gesture;

import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;
import com.dalvodex.gesturecontrol.launchpad.LaunchpadTypeEnum;
import com.dalvodex.gesturecontrol.trigger.TriggerEnum;

public class BottomPadSingletouchGesture extends DefaultGesture {

    public BottomPadSingletouchGesture() {
        super.setPointCount(1);
        super.setName("启动栏");
        super.parse("D-R",false);
        Launch launch = new Launch(LaunchTypeEnum.LAUNCHPAD);
        launch.setLaunchpad(LaunchpadTypeEnum.BOTTOM);
        super.setLaunch(launch);
        // Shares LEFT_CENTER_THIRD with AltTabSingletouchGesture; "D-R" against "U-R" is the only
        // difference.
        setStartingZones(TriggerEnum.LEFT_CENTER_THIRD);
    }

}
