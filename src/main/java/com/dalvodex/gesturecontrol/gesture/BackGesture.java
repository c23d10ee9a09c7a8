/*
 * Defines a built-in three-pointer gesture named 返回 with path "D" that launches the BACK action.
 */
package com.dalvodex.gesturecontrol.gesture;

import com.dalvodex.gesturecontrol.launch.ActionEnum;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;
import com.dalvodex.gesturecontrol.trigger.TriggerEnum;

public class BackGesture extends DefaultGesture {

    public BackGesture() {
        super.setPointCount(3);
        super.setName("返回");
        super.parse("D",false);
        Launch launch= new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.BACK);
        super.setLaunch(launch);
        // Called last so the override below picks the zone; false starts it with TriggerEnum.NONE,
        // and true later restricts it to TOP.
        setBorderRequired(false);
    }

    @Override
    public void setBorderRequired(boolean b) {
        setStartingZones(b ? TriggerEnum.TOP : TriggerEnum.NONE);
    }
}
