package com.ralvaria.gc.gesture;

import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.launchpad.LaunchpadTypeEnum;
import com.ralvaria.gc.trigger.TriggerEnum;

public class RecentSpenGesture extends DefaultGesture {

    public RecentSpenGesture() {
        super.setName("LaunchBar");
        super.setPointCount(1);
        super.parse("U", true);
        super.setMetastate(1);

        // This is a LAUNCHPAD launch, so setLaunchpadPosition is used instead of setAction. The stroke is
        // tied to the bottom zone.
        Launch launch = new Launch(LaunchTypeEnum.LAUNCHPAD);
        launch.setLaunchpadPosition(LaunchpadTypeEnum.BOTTOM);
        super.setLaunch(launch);
        super.setStartingZones(TriggerEnum.BOTTOM);
    }

}
