package com.ralvaria.gc.util;

import android.content.Intent;

/** Takes the result of an activity that it started with its own request code. */
public interface ActivityResultReceiver {
	int getActivityResultId();

	void onActivityResult(int requestCode, int resultCode, Intent data);
}
