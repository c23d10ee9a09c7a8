/*
 * Runs one serialized launch passed in the "launch" intent extra, then closes without staying on
 * screen. The launch is executed only while BackgroundService reports it is running; otherwise a
 * toast says the service is off.
 */
package com.dalvodex.gesturecontrol.view;

import android.app.Activity;
import android.os.Bundle;

import com.dalvodex.gesturecontrol.BackgroundService;
import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.UIHandler;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchContextEnum;
import com.dalvodex.gesturecontrol.launch.LaunchExecutor;
import com.dalvodex.gesturecontrol.util.VersionUtil;

public class ActionActivity extends Activity {

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shortcut);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The work happens in onResume and ends in finish. A missing extra or an unparsable URI
        // just closes the activity; parse errors are printed and not shown to the user.
        if (getIntent() != null) {
            if (BackgroundService.isRunning()) {
                String launchStr = getIntent().getStringExtra("launch");
                if (launchStr != null) {
                    try {
                        // Starts from a launch with a null type; fromURI fills in the fields from
                        // the extra's string.
                        Launch launch = new Launch(null);
                        launch.fromURI(launchStr);
                        LaunchExecutor.execute(this, launch, LaunchContextEnum.LAUNCH_PAD, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                UIHandler.showToast(this,
                        VersionUtil.isSpenMode(this)
                                ? "GMD SPenControl service is not running."
                                : "GMD GestureControl service is not running.");
            }
        }

        finish();
    }
}
