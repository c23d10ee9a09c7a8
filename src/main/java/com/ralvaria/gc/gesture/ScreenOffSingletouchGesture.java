/*
 * One-point variant of ScreenOffGesture that parses "U" with a false flag and launches SCREEN_OFF,
 * but only when the stroke starts in the RIGHT_TOP_THIRD zone.
 */
package com.ralvaria.gc.gesture;

import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.trigger.TriggerEnum;

public class ScreenOffSingletouchGesture extends DefaultGesture {

    public ScreenOffSingletouchGesture() {
        super.setPointCount(1);
        super.setName("Screen Off");
        super.parse("U", false);

        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.SCREEN_OFF);
        super.setLaunch(launch);
        super.setStartingZones(TriggerEnum.RIGHT_TOP_THIRD);
    }

}
