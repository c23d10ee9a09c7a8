/*
 * Defines a gesture whose constructor fills in the inherited settings (pointer count, display
 * name, parsed stroke) and attaches an ACTION launch for switching to the previous app.
 */
package com.ralvaria.gc.gesture;

import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;

public class PrevAppGesture extends DefaultGesture {

    /**
     * Four-pointer "R" counterpart of NextAppGesture, running APP_PREVIOUS instead of APP_NEXT.
     */
    public PrevAppGesture() {
        super.setPointCount(4);
        super.setName("Previous App");
        // PrevAppSpenGesture passes true here instead and also sets metastate 1 and a starting
        // zone.
        super.parse("R", false);

        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.APP_PREVIOUS);
        super.setLaunch(launch);
    }

}
