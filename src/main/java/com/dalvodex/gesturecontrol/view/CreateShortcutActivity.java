/*
 * Hosts a shortcut-creation request for a caller. createShortcut stores the receiver and the
 * request intent in static fields, then starts this activity; onResume launches the stored intent
 * for a result. onActivityResult hands the result to the stored receiver, refreshes the launchpad
 * list and closes the activity. The static fields are the only link between caller and activity,
 * so createShortcut must set them before the activity resumes.
 */
package com.dalvodex.gesturecontrol.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.ralvaria.gc.OnResultEnum;
import com.dalvodex.gesturecontrol.R;
import com.ralvaria.gc.launchpad.LaunchpadSettingsDialogFragment;

public class CreateShortcutActivity extends Activity {

	static final String TAG = "GestureControl";
	/**
	 * Static, so a second createShortcut call replaces a receiver that is still waiting.
	 */
	private static ResultReceiver resultReceiver;
	private static Intent shortcutIntent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.empty_layout);
		
		// Only the flags of these params reach the window; the size, type and pixel format built
		// here are not applied.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);
		Window w = getWindow(); 
		w.setFlags(params.flags, params.flags);
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	public static void createShortcut(Context context, ResultReceiver receiver, Intent intent) {
		resultReceiver = receiver;
		shortcutIntent = intent;	
		Intent startIntent = new Intent(context, CreateShortcutActivity.class);
		context.startActivity(startIntent);
	}

    @Override
    protected void onResume() {
    	super.onResume();

    	// Starts the stored intent once; the next resume, with its result, does not start it again.
    	if (shortcutIntent != null) {
    		this.startActivityForResult(shortcutIntent, OnResultEnum.CREATE_SHORTCUT.ordinal());
    		shortcutIntent = null;
    	}
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A result with null data, or one that arrives with no stored receiver, is dropped without
		// refreshing the launch list.
		if (requestCode == OnResultEnum.CREATE_SHORTCUT.ordinal() && data != null && resultReceiver != null) {
			resultReceiver.onActivityResult(requestCode, resultCode, data);
			LaunchpadSettingsDialogFragment.updateLaunchList();
		}
		// The request is over, whatever its result, so this screen closes.
		finish();
	}
	
	public interface ResultReceiver {
		
		void onActivityResult(int requestCode, int resultCode, final Intent data);
	}
}
