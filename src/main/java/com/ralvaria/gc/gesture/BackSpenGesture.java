/*
 * Defines a one-pointer Back gesture with path "DL-DR", parsed with the flag true and metastate 1,
 * that launches the BACK action.
 */
package com.ralvaria.gc.gesture;

import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;

public class BackSpenGesture extends DefaultGesture{

    public BackSpenGesture() {
        super.setName("Back");
        super.setPointCount(1);
        super.parse("DL-DR",true);
        super.setMetastate(1);
        Launch launch= new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.BACK);
        super.setLaunch(launch);
    }

}
