package com.ralvaria.gc.launch;

import android.app.DialogFragment;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

/** A list of the add-launch dialog: a click chooses, Back goes up a level. */
public interface ClickableAdapter {
	void onItemClick(AdapterView<?> parent, View view, int position, long id);

	void onBack(DialogFragment dialog, AdapterManager manager);

	CharSequence getTitle(Context context);
}
