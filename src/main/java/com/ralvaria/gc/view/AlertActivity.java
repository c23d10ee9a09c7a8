/*
 * Shows one dialog chosen by intent extras: with "message", an alert built from the "title" and
 * "message" string resource ids, or with "IME_ACTION", the system input method picker. A "buy"
 * flag swaps the buttons for a store link and Cancel. Otherwise an OK button is shown, plus a
 * setup button for the no-device message.
 */
package com.ralvaria.gc.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.gclib.R;

public class AlertActivity extends Activity {

	static final String TAG = "GestureControl";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.empty_layout);
		
		super.onCreate(savedInstanceState);
		
		if (getIntent().hasExtra("message")) {
			
			// Title and message are string resource ids, not text.
			final int title = getIntent().getIntExtra("title", 0);
			final int message = getIntent().getIntExtra("message", 0);
			final boolean showBuyButton = getIntent().getBooleanExtra("buy", false);
			
	        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
	        dlgAlert.setTitle(title);
	        dlgAlert.setMessage(message);

	        dlgAlert.setIcon(VersionUtil.isSpenMode(this) ? R.drawable.ic_spen_launcher : R.drawable.ic_gc_launcher);
	        
	        if(showBuyButton) {			    	
		    	dlgAlert.setPositiveButton("Buy with Google Play",  new OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {    

						// The buy button opens the store entry from VersionUtil.getBuyMarketUri()
						// as a new task, then closes this activity.
						Intent marketIntent = new Intent(Intent.ACTION_VIEW, VersionUtil.getBuyMarketUri(AlertActivity.this));
						
						marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(marketIntent);
						finish();
					}
				});
		    	
		    	dlgAlert.setNegativeButton("Cancel", new OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {    

						finish();
					}
				});
	        } else {
	        	
	        	// Only the no-device message adds a button that opens GestureActivity with
	        	// DEVICE_SETUP set to true.
	        	if(message == R.string.alert_message_no_device) {
	        		
	        		dlgAlert.setPositiveButton(R.string.menu_item_setup, new DialogInterface.OnClickListener() {
	        			
	        			@Override
	        			public void onClick(DialogInterface dialog, int which) {
	        				Intent i = new Intent(AlertActivity.this, GestureActivity.class);
	        				i.putExtra("DEVICE_SETUP", true);
	        				startActivity(i);
	        			}
	        		});
	        	}
	        	
		        dlgAlert.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {    

						finish();
					}
				});
	        }
	        
	        // The dialog can also be dismissed by back or an outside tap, which does not run any
	        // finish() from the buttons.
	        dlgAlert.setCancelable(true);
			
	        try {
	        	dlgAlert.create().show();
	        }
	        catch(Exception e) {
	        	//ignore failures showing the dialog
	        }
		} else if (getIntent().hasExtra("IME_ACTION")) { 

		    // This branch runs only when "message" is absent, and it shows the keyboard picker
		    // with no dialog.
		    InputMethodManager ims = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);                    
		    ims.showInputMethodPicker();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	  super.onConfigurationChanged(newConfig);
	}
}
