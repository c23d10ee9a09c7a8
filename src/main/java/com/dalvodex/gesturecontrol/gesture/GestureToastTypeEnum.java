package com.dalvodex.gesturecontrol.gesture;

public enum GestureToastTypeEnum {
	WHITE_BLUE("白色/蓝色图标"),
	STANDARD("Android 标准提示框");

	private String title;

    private GestureToastTypeEnum(String title) {
    	this.title=title;
    }
    
    /**
     * The UI shows the title directly through toString.
     */
    @Override
	public String toString(){
    	return title;
    }
}
