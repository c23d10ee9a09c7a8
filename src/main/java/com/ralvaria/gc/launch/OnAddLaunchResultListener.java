package com.ralvaria.gc.launch;

/** Takes the launch chosen in an add-launch dialog (null: the default). */
public interface OnAddLaunchResultListener {
	void onAddLaunchResult(Launch launch);
}
