/*
 * Defines a built-in four-pointer gesture named 状态栏 with path "U" that launches the TOGGLE_BAR
 * action.
 */
package com.dalvodex.gesturecontrol.gesture;

import com.dalvodex.gesturecontrol.launch.ActionEnum;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;
import com.dalvodex.gesturecontrol.trigger.TriggerEnum;

public class BarGesture extends DefaultGesture {
    public BarGesture() {
        super.setPointCount(4);
        super.setName("状态栏");
        super.parse("U",false);
        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.TOGGLE_BAR);
        super.setLaunch(launch);
        // Unlike BackGesture, the border starts on here, so the gesture gets the BOTTOM zone until
        // setBorderRequired(false) sets NONE.
        setBorderRequired(true);
    }

    @Override
    public void setBorderRequired(boolean b) {
        setStartingZones(b ? TriggerEnum.BOTTOM : TriggerEnum.NONE);
    }
}
