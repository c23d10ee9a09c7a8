/*
 * Keeps one shared flag that a broadcast sets to switch gestures off and that onScreenOff clears.
 * isDisabled reports true only while the flag is set and VersionUtil.isSpenMode is false.
 */
package com.dalvodex.gesturecontrol.disable;

import android.content.Context;

import com.dalvodex.gesturecontrol.util.VersionUtil;

/**
 * 用于管理禁用触摸的管理器
 */
public class DisableManager {

    private volatile static DisableManager instance;
    private boolean disableTouchBroadcast;

    private DisableManager() {

    }

    public static DisableManager getInstance() {
        if (instance == null) {
            instance = new DisableManager();
        }

        return instance;
    }

    /**
     * 当屏幕熄灭后，取消禁用广播
     */
    public void onScreenOff(){
        disableTouchBroadcast = false;
    }

    /**
     * 禁用标志设置
     */
    public void setDisableTouchBroudcast(boolean disableTouchBroadcast) {
        this.disableTouchBroadcast = disableTouchBroadcast;
    }

    /**
     * 是否禁用手势（S Pen 模式下不禁用）
     */
    public boolean isDisabled(Context context) {
        // For example, a set flag while in S Pen mode still returns false, so gestures keep
        // working.
        return disableTouchBroadcast && !VersionUtil.isSpenMode(context);
    }
}
