package com.dalvodex.gesturecontrol.gesture;

import com.dalvodex.gesturecontrol.launch.ActionEnum;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;
import com.dalvodex.gesturecontrol.trigger.TriggerEnum;

public class BarSingletouchGesture extends DefaultGesture {

    public BarSingletouchGesture() {
        super.setPointCount(1);
        super.setName("状态栏");
        super.parse("U-L",false);
        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.TOGGLE_BAR);
        super.setLaunch(launch);
        // Shares RIGHT_TOP_THIRD with BackSingletouchGesture; the two differ only in path, "U-L"
        // here against "L".
        setStartingZones(TriggerEnum.RIGHT_TOP_THIRD);
    }

}
