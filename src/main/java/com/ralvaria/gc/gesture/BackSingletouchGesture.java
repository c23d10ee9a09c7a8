/*
 * Defines a one-pointer gesture named Back with path "L" that launches the BACK action.
 */
package com.ralvaria.gc.gesture;

import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.trigger.TriggerEnum;

public class BackSingletouchGesture extends DefaultGesture {

    public BackSingletouchGesture() {
        super.setPointCount(1);
        super.setName("Back");
        super.parse("L",false);
        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.BACK);
        super.setLaunch(launch);
        // A fixed zone, since the inherited setBorderRequired does nothing and cannot change or
        // clear it.
        setStartingZones(TriggerEnum.RIGHT_TOP_THIRD);
    }

}
