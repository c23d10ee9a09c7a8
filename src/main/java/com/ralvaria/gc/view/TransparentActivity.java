/*
 * Shows the launch pad layout in an activity whose window takes the flags of a translucent overlay
 * LayoutParams. Only the flags field is copied to the window, so FLAG_NOT_TOUCH_MODAL lets touches
 * outside the window pass to windows behind it. Each start puts the launch pad list into
 * low-profile mode.
 */
package com.ralvaria.gc.view;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ralvaria.gclib.R;
import com.ralvaria.slf.SLF;

public class TransparentActivity extends Activity {
    /**
     * A convenience constant for debugging.
     */
    final static String TAG = "GestureControl";

    /**
     * Called when the activity is starting. This is where most initialization
     * should go: grab requirements and instantiate the application objects.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.launch_pad_activity);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT
        );

        Window window = getWindow();
        // Only the flags are applied. The type, size and pixel format given to the LayoutParams do
        // not reach the window.
        window.setFlags(layoutParams.flags, layoutParams.flags);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        SLF.v("LaunchPadActivity onStart");
        super.onStart();
        // Low profile dims the system bars while this view is shown. It is set again on each
        // start, and the layout must contain this list id.
        findViewById(R.id.listViewLaunchPad).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

}
