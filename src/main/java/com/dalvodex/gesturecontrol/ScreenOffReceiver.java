/*
 * Reacts to screen broadcasts by updating stored settings and system UI. Turning the screen off
 * marks it locked and may restore touch input, show the system bar and unpause gestures. Unlocking
 * marks it unlocked and may hide the bar and reapply disabled touch. Unlocking is reached by
 * USER_PRESENT, or by SCREEN_ON when the keyguard is not restricting input.
 */
package com.dalvodex.gesturecontrol;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalvodex.gesturecontrol.blacklist.BlacklistManager;
import com.dalvodex.gesturecontrol.disable.DisableManager;
import com.dalvodex.gesturecontrol.launch.LaunchExecutor;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;
import com.dalvodex.gesturecontrol.util.SystemBarUtil;

public class ScreenOffReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SLF.v("ScreenOffReceiver.onReceive: "+intent.getAction());

        PropertiesRepository prop = PropertiesRepository.getInstance(context);
        if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
            DisableManager.getInstance().onScreenOff();

            if (prop.getRestoreTouchInputOnScreenOff())
                prop.setDisableTouchInput(context, false);

            if (prop.getShowBarOnScreenLock())
                SystemBarUtil.showSystemBar(context, false);

            prop.setScreenLocked(true);

            // Gestures are unpaused only when BlacklistManager reports it has not executed a
            // pause.
            if (!BlacklistManager.getInstance().isExecutedPause())
                prop.setPauseGestures(context, false);

        } else if (intent.getAction().equals("android.intent.action.SCREEN_ON")) {

            //检查是否使用密码，在锁定状态下，不做任何改变
            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            // With a keyguard demanding input, nothing changes until USER_PRESENT arrives.
            if (!km.inKeyguardRestrictedInputMode()) {
                onUnlock(context, prop);
            }
        } else if (intent.getAction().equals("android.intent.action.USER_PRESENT")) {
            onUnlock(context, prop);
        }
    }

    private void onUnlock(Context context,PropertiesRepository prop) {
        prop.setScreenLocked(false);
        if (prop.getHideBarOnScreenUnlock())
            SystemBarUtil.hideSystemBar(context, false);
        // Touch disabling is reapplied on unlock when the stored setting says it is disabled.
        if (prop.isDisableTouchInput())
            LaunchExecutor.disableTouch(context,true);
    }
}
