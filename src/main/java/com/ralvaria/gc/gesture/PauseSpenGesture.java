/*
 * Default single-pointer gesture with path "D", parsed with true, metastate 1 and a TOP starting
 * zone. It stays active while suspended and launches the PAUSE_GC action.
 */
package com.ralvaria.gc.gesture;

import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.trigger.TriggerEnum;
import com.ralvaria.gc.util.TriStateEnum;

public class PauseSpenGesture extends DefaultGesture {
	
	public PauseSpenGesture() {
		super.setName("Pause Gestures");
		super.setPointCount(1); // pointer count
		super.parse("D", true);  //direction 
		super.setMetastate(1);
		super.setStartingZones(TriggerEnum.TOP);
		super.setActiveOnSuspension(TriStateEnum.TRUE);
		Launch launch = new Launch(LaunchTypeEnum.ACTION);	
		launch.setAction(ActionEnum.PAUSE_GC);
		super.setLaunch(launch);
	}
	
	/**
	 * Always passes false, so neither callers nor legacy parameters can require a border for this
	 * gesture.
	 */
	public void setBorderRequired(boolean borderRequired) {
		super.setBorderRequired(false);
	}
	
}
