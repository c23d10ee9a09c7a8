/*
 * Defines a one-pointer Status Bar gesture with path "U-L" starting in RIGHT_TOP_THIRD that
 * launches TOGGLE_BAR; BackSingletouchGesture uses the same zone with path "L".
 */
package com.ralvaria.gc.gesture;

import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.trigger.TriggerEnum;

public class BarSingletouchGesture extends DefaultGesture {

    public BarSingletouchGesture() {
        super.setPointCount(1);
        super.setName("Status Bar");
        super.parse("U-L",false);
        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.TOGGLE_BAR);
        super.setLaunch(launch);
        setStartingZones(TriggerEnum.RIGHT_TOP_THIRD);
    }

}
