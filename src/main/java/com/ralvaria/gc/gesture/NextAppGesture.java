/*
 * Preset gesture named Next App that uses four points and parses "L" with a false flag to launch
 * APP_NEXT; it sets no starting zone or metastate.
 */
package com.ralvaria.gc.gesture;

import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;

public class NextAppGesture extends DefaultGesture {

    public NextAppGesture() {
        super.setPointCount(4);
        super.setName("Next App");
        super.parse("L", false);

        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.APP_NEXT);
        super.setLaunch(launch);
    }

}
