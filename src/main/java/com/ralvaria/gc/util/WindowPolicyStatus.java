package com.ralvaria.gc.util;

/** What the window policy dump tells of the top window (ProcessUtil.getWindowPolicyStatus). */
public class WindowPolicyStatus {

	private boolean fullScreen;
	private boolean menuVisible;

	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	public void setMenuVisible(boolean menuVisible) {
		this.menuVisible = menuVisible;
	}
}
