/*
 * Defines a one-pointer gesture with path "R-DL-R-UL", parsed with the flag true and metastate 1
 * like BackSpenGesture, that launches DISABLE_TOUCH.
 */
package com.ralvaria.gc.gesture;

import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;

public class DisableTouchSpenGesture extends DefaultGesture {

    public DisableTouchSpenGesture() {
        super.setName("Disable Touch");
        super.setPointCount(1);
        super.parse("R-DL-R-UL",true);
        super.setMetastate(1);
        Launch launch= new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.DISABLE_TOUCH);
        super.setLaunch(launch);
    }
}
