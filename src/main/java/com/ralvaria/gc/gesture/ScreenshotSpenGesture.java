/*
 * One-point preset with metastate 1 that parses "H" with a true flag and launches
 * SAMSUNG_SCREENSHOT; like SnoteSpenGesture, it sets no starting zone.
 */
package com.ralvaria.gc.gesture;

import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;

public class ScreenshotSpenGesture extends DefaultGesture {

    public ScreenshotSpenGesture() {
        super.setName("Screenshot (Samsung)");
        super.setPointCount(1);
        super.parse("H", true);
        super.setMetastate(1);

        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.SAMSUNG_SCREENSHOT);
        super.setLaunch(launch);
    }

}
