/*
 * Five-point preset that parses "CCW" with a false flag and launches SCREEN_OFF, with no starting
 * zone, unlike ScreenOffSingletouchGesture.
 */
package com.ralvaria.gc.gesture;

import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;

public class ScreenOffGesture extends DefaultGesture {

    public ScreenOffGesture() {
        super.setPointCount(5);
        super.setName("Screen Off");
        super.parse("CCW", false); // draw 'circle' only counter clockwise

        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.SCREEN_OFF);
        super.setLaunch(launch);
    }

}
