package com.ralvaria.gc;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvaria.gc.blacklist.BlacklistManager;
import com.ralvaria.gc.disable.DisableManager;
import com.ralvaria.gc.launch.LaunchExecutor;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.util.SystemBarUtil;
import com.ralvaria.slf.SLF;

/**
 * It intercepts intents which are broadcasted when the screen is blacked
 * and take the appropriated actions, for example restore touch input if
 * this option is selected on the preferences.
 *
 */
public class ScreenOffReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        
        SLF.v("ScreenOffReceiver.onReceive: " + intent.getAction());

        PropertiesRepository prop = PropertiesRepository.getInstance(context);
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            // Touch input is restored only when that preference is set, but the locked flag is set
            // in every case.
            DisableManager.getInstance().onScreenOff();
            
            if (prop.getRestoreTouchInputOnScreenOff()) {
                prop.setDisableTouchInput(context, false);
                LaunchExecutor.disableTouch(context, false);
            }
            if (prop.getShowBarOnScreenLock()) {
            	SystemBarUtil.showSystemBar(context, false);
            }
            prop.setScreenLocked(true);
            
            // set pause off if blacklisted is not pause
            if (!BlacklistManager.getInstance().isExecutedPause())
                prop.setPauseGestures(context, false);
            // The icon is refreshed last so it reflects every state change above.
            BackgroundService.updateIcon(context);
        }
        else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
            // A screen-on while the keyguard still restricts input is not an unlock. In that case
            // onUnlock runs on ACTION_USER_PRESENT instead.
            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            if (!km.inKeyguardRestrictedInputMode()) {
                onUnlock(context, prop);
            }
        }
        else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            onUnlock(context, prop);
        }
    }

    /**
     * Reached from both SCREEN_ON without a keyguard and USER_PRESENT. Touch is disabled again
     * only if the property is still set, and screen-off restore clears it.
     */
    private void onUnlock(Context context, PropertiesRepository prop) {
        prop.setScreenLocked(false);
        if (prop.getHideBarOnScreenUnlock()) {
            SystemBarUtil.hideSystemBar(context, false);
        }
        if (prop. isDisableTouchInput()) {
            LaunchExecutor.disableTouch(context, true);
        }
        BackgroundService.updateIcon(context);
    }

}
