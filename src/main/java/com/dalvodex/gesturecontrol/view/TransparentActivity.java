/*
 * Shows the launch pad layout in a window that takes its flags from overlay, not-touch-modal
 * layout params. Only the flags are applied to the window: the overlay type, size and translucent
 * format are not used. The content view and flags are set before super.onCreate, and onStart puts
 * the launch pad list into low-profile system UI mode.
 */
package com.dalvodex.gesturecontrol.view;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.SLF;

public class TransparentActivity extends Activity {

    static final String TAG = "GestureControl";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.launch_pad_activity);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        Window w = getWindow();
        // Using the flags as both value and mask sets just FLAG_NOT_TOUCH_MODAL, so touches
        // outside this window go to the windows behind it.
        w.setFlags(params.flags, params.flags);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        SLF.v("LaunchPadActivity onStart");
        super.onStart();
        final View grid = findViewById(R.id.listViewLaunchPad);
        grid.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }
}
