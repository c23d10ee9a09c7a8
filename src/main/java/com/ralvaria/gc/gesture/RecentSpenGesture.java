package com.dalvodex.gesturecontrol.gesture;

import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;
import com.dalvodex.gesturecontrol.launchpad.LaunchpadTypeEnum;
import com.dalvodex.gesturecontrol.trigger.TriggerEnum;

public class RecentSpenGesture extends DefaultGesture {

    public RecentSpenGesture() {
        super.setName("菜单");
        super.setPointCount(1);
        super.parse("U", true);
        super.setMetastate(1);

        // This is a LAUNCHPAD launch, so setLaunchpad is used instead of setAction. The stroke is
        // tied to the bottom zone.
        Launch launch = new Launch(LaunchTypeEnum.LAUNCHPAD);
        launch.setLaunchpad(LaunchpadTypeEnum.BOTTOM);
        super.setLaunch(launch);
        super.setStartingZones(TriggerEnum.BOTTOM);
    }

}
