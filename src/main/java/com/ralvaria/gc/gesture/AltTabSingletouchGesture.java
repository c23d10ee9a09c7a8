/*
 * Defines a one-pointer Alt+Tab gesture with path "U-R" that launches the ALT_TAB action.
 */
package com.ralvaria.gc.gesture;

import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.trigger.TriggerEnum;

public class AltTabSingletouchGesture extends DefaultGesture {

    public AltTabSingletouchGesture() {
        super.setName("Alt+Tab");
        super.setPointCount(1);
        super.parse("U-R",false);
        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.ALT_TAB);
        super.setLaunch(launch);
        // Set directly because this class does not override setBorderRequired, whose inherited
        // version does nothing.
        setStartingZones(TriggerEnum.LEFT_CENTER_THIRD);
    }
}
