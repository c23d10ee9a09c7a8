/*
 * One-point preset with metastate 1 that parses "R" with a true flag and runs APP_PREVIOUS,
 * limited to the LEFT_CENTER_THIRD zone; NextAppSpenGesture mirrors it with "L" on the right.
 */
package com.ralvaria.gc.gesture;

import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.trigger.TriggerEnum;

public class PrevAppSpenGesture extends DefaultGesture {

    public PrevAppSpenGesture() {
        super.setName("Previous App");
        super.setPointCount(1);
        super.parse("R", true);
        super.setMetastate(1);

        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.APP_PREVIOUS);
        super.setLaunch(launch);
        super.setStartingZones(TriggerEnum.LEFT_CENTER_THIRD);
    }

}
