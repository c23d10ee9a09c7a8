/*
 * Defines a built-in four-pointer gesture named Alt+Tab with path "T-T" that launches the ALT_TAB
 * action; it sets no starting zone here.
 */
package com.ralvaria.gc.gesture;

import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;

public class AltTabGesture extends DefaultGesture {

    public AltTabGesture() {
        super.setPointCount(4);
        super.setName("Alt+Tab");
        super.parse("T-T",false);
        Launch launch= new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.ALT_TAB);
        super.setLaunch(launch);
    }
}
