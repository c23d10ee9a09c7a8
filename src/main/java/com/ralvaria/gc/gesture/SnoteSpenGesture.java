/*
 * One-point preset with metastate 1 that parses "T-T" with a true flag and launches SAMSUNG_SNOTE
 * from any starting zone.
 */
package com.ralvaria.gc.gesture;

import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;

public class SnoteSpenGesture extends DefaultGesture {

    public SnoteSpenGesture() {
        super.setName("三星 S Note");
        super.setPointCount(1);
        super.parse("T-T", true);
        super.setMetastate(1);

        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.SAMSUNG_SNOTE);
        super.setLaunch(launch);
    }

}
