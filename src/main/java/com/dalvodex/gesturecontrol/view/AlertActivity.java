/*
 * Shows a one-off dialog or the system input method picker, chosen by intent extras: a "message"
 * extra yields an alert, with a purchase button when the "buy" flag is true, and otherwise an
 * "IME_ACTION" extra opens the picker; with neither extra only the layout appears.
 */
package com.dalvodex.gesturecontrol.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.util.VersionUtil;

public class AlertActivity extends Activity {
	static final String TAG = "GestureControl";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.launch_pad_activity);
		super.onCreate(savedInstanceState);
		// "message" is checked first, so an intent carrying both extras never opens the picker.
		if (getIntent().hasExtra("message")) {
			String message = getIntent().getStringExtra("message");
			boolean showBuyButton = getIntent().getBooleanExtra("buy", false);

			AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);		
			dlgAlert.setTitle(VersionUtil.getAppTitle(this));
			dlgAlert.setMessage(message);
			dlgAlert.setIcon(VersionUtil.isSpenMode(this) ? R.drawable.ic_spen_launcher : R.drawable.ic_launcher);
			if (showBuyButton) {
				dlgAlert.setPositiveButton("Buy with Google Play",new DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface dialog,int whichButton) {
						// Opens the market URI from VersionUtil in a new task, then finishes this
						// activity.
						Intent intent = new Intent(Intent.ACTION_VIEW, VersionUtil.getBuyMarketUri(AlertActivity.this));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						finish(); 
					}
				});
				dlgAlert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface dialog,int whichButton) {
						// Each dialog button finishes the activity, so it does not stay behind the
						// dialog.
						finish();
					} 
				});
			} else {
				dlgAlert.setNegativeButton("OK", new DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface dialog,int whichButton) {
						finish();
					} 
				});
			}
			dlgAlert.setCancelable(true);
			// Any exception from creating or showing the dialog is swallowed, leaving only the
			// layout on screen.
			try {
				AlertDialog dlg = dlgAlert.create();		    
				dlg.show();
			} catch (Exception e) {
			}
		} else if (getIntent().hasExtra("IME_ACTION")) {
			InputMethodManager ims = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			// The picker opens over this activity, which is not finished here.
			ims.showInputMethodPicker();
		}  
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
