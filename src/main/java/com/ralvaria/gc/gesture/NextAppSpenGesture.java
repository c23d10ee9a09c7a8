/*
 * One-point preset with metastate 1 that parses "L" with a true flag and runs APP_NEXT, limited to
 * the RIGHT_CENTER_THIRD starting zone; PrevAppSpenGesture mirrors it with "R" and
 * LEFT_CENTER_THIRD.
 */
package com.ralvaria.gc.gesture;

import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.trigger.TriggerEnum;

public class NextAppSpenGesture extends DefaultGesture {

    public NextAppSpenGesture() {
        super.setName("Next App");
        super.setPointCount(1);
        super.parse("L", true);
        super.setMetastate(1);

        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.APP_NEXT);
        super.setLaunch(launch);
        super.setStartingZones(TriggerEnum.RIGHT_CENTER_THIRD);
    }

}
