/*
 * Runs one Launch passed as a URI string in the "launch" intent extra, then finishes without
 * staying visible. If the background service is not running and the service or autostart setting
 * is off, it shows a toast and stops. Otherwise it starts the service with a root check if needed,
 * then parses and executes the launch. Parse or execution errors produce a toast instead of
 * crashing.
 */
package com.ralvaria.gc.view;

import android.app.Activity;
import android.os.Bundle;

import com.ralvaria.gc.BackgroundService;
import com.ralvaria.gc.UIHandler;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchContextEnum;
import com.ralvaria.gc.launch.LaunchExecutor;
import com.ralvaria.gc.setup.RootAvailableTask;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.gclib.R;

public class ActionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shortcut);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getIntent() == null) {
        } else {
            // The service is allowed to start here only when both the service and autostart
            // settings are enabled.
            if (!BackgroundService.isRunning()) {
                if (!PropertiesRepository.getInstance(this).getService() || !PropertiesRepository.getInstance(this).getAutostart()) {
                    UIHandler.showToast(this, (VersionUtil.isSpenMode(this) ? "GMD SPenControl" : "GMD GestureControl") + " service is not running.");
                    finish();
                    return;
                }
            }
            if (!BackgroundService.isRunning()) {
                new RootAvailableTask(this, false, null).execute();
                BackgroundService.start(this);
            }
            String launchStr = getIntent().getStringExtra("launch");
            // A missing extra does nothing; the activity still finishes below.
            if (launchStr != null) {
                try {
                    Launch launch = new Launch(null);
                    launch.fromURI(launchStr);
                    LaunchExecutor.execute(this, launch, LaunchContextEnum.LAUNCH_PAD, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    UIHandler.showToast(this, "Shortcut action could not be executed.");
                }
            }
        }

        // Reached on every path except the early return above, so the activity never remains open.
        finish();
    }

}
