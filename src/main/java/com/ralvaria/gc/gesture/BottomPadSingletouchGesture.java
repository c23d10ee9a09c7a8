/*
 * Built-in one-finger gesture: a down-then-right path starting in the left-centre third opens the
 * bottom launchpad instead of running an action.
 */
package com.ralvaria.gc.gesture;

import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.launchpad.LaunchpadTypeEnum;
import com.ralvaria.gc.trigger.TriggerEnum;

public class BottomPadSingletouchGesture extends DefaultGesture {

    public BottomPadSingletouchGesture() {
        super.setPointCount(1);
        super.setName("LaunchBar");
        super.parse("D-R",false);
        // A LAUNCHPAD launch is given a launchpad position rather than an ActionEnum, unlike the
        // other built-in gestures in this package.
        Launch launch = new Launch(LaunchTypeEnum.LAUNCHPAD);
        launch.setLaunchpadPosition(LaunchpadTypeEnum.BOTTOM);
        super.setLaunch(launch);
        // Shares LEFT_CENTER_THIRD with AltTabSingletouchGesture; "D-R" against "U-R" is the only
        // difference.
        setStartingZones(TriggerEnum.LEFT_CENTER_THIRD);
    }

}
