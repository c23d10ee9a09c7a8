package com.ralvaria.gc.util;

import android.app.ActivityManager;
import android.content.Context;

import com.ralvaria.gc.BackgroundService;
import com.ralvaria.gc.GestureControlSettingsActivity;
import com.ralvaria.slf.SLF;

import java.util.Iterator;
import java.util.List;

/**
 * Keeps the SystemUIService process stopped with SIGSTOP until quit() is called, then resumes it
 * and starts the service again. Only the application context is kept.
 */
public class HideBarThread implements Runnable {

    private Context context;
    private boolean running = false;
    private volatile boolean quit;

    public HideBarThread(Context context) {
        this.context = context.getApplicationContext();
    }

    public void quit() {
        quit = true;
    }

    /**
     * Returns the pid of the running com.android.systemui.SystemUIService, or -1 if it is not
     * listed, the list is null, or any exception occurs. Integer.MAX_VALUE asks for every running
     * service.
     */
    private int getPid() {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                List<ActivityManager.RunningServiceInfo> apps = am.getRunningServices(Integer.MAX_VALUE);
                if (apps != null) {
                    Iterator<ActivityManager.RunningServiceInfo> iterator = apps.iterator();
                    while (iterator.hasNext()) {
                        ActivityManager.RunningServiceInfo app = iterator.next();
                        String processName = app.service.getClassName();
                        if ("com.android.systemui.SystemUIService".equals(processName)) {
                            return app.pid;
                        }
                    }
                    return -1;
                }
            }
        } catch (Exception e) {
            SLF.e("Could not get status bar pid", e);
        }
        return -1;
    }

    /**
     * Plain kill variant. A pid of 0 or less means "look it up again". Each pid found is stopped, and the
     * previous one gets signal 2 when the pid has changed.
     */
    private void nobusybox() {

        int pid = getPid();
        int oldpid = pid;

        if (pid > 0) {
            ProcessUtil.execAsInit(context, "kill -2 " + pid);
            pid = 0;
        }

        // quit is only seen between 100 ms sleeps, so stopping can lag by that much plus command
        // time.
        while (!quit) {
            if (pid <= 0) {
                pid = getPid();
            }
            if (pid > 0) {
                ProcessUtil.execAsInit(context, "kill -s STOP " + pid);
                if (pid != oldpid && oldpid > 0) {
                    ProcessUtil.execAsInit(context, "kill -2 " + oldpid);
                }
                oldpid = pid;
                pid = 0;
            }
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

        // The stored pid was reset to 0, so it is looked up again before SIGCONT. The service is
        // then started both as the app and through the root shell.
        pid = getPid();

        if (pid > 0) {
            ProcessUtil.execAsInit(context, "kill -s CONT " + pid);
        }

        ProcessUtil.execAsApp("am startservice -n com.android.systemui/.SystemUIService");
        ProcessUtil.execAsInit(context, "LD_LIBRARY_PATH=/vendor/lib:/system/lib am startservice -n com.android.systemui/.SystemUIService");

    }


    /**
     * Busybox variant. It matches by process name, so SIGSTOP is sent every cycle even when no pid
     * was found.
     */
    public void busybox() {
        running = true;
        String path = context.getFilesDir().getAbsolutePath() + "/";
        int oldpid = getPid();
        int pid = oldpid;

        ProcessUtil.execAsInit(context, path + "busybox pkill com.android.systemui");

        while (!quit) {
            if (pid == 0) {
                pid = getPid();
            }
            ProcessUtil.execAsInit(context, path + "busybox pkill -STOP com.android.systemui");
            if (pid > 0) {
                if (pid != oldpid) {
                    ProcessUtil.execAsInit(context, "kill -2 " + oldpid);
                }
                oldpid = pid;
                pid = 0;
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

        ProcessUtil.execAsInit(context, path + "busybox pkill -CONT com.android.systemui");
        ProcessUtil.execAsApp("am startservice -n com.android.systemui/.SystemUIService");
        ProcessUtil.execAsInit(context, "LD_LIBRARY_PATH=/vendor/lib:/system/lib am startservice -n com.android.systemui/.SystemUIService");
        GestureControlSettingsActivity.updateStatus(true);
    }

    @Override
    public void run() {

        // quit and running are reset at the end, so this instance can be run again.
        running = true;

        if (PropertiesRepository.getInstance(context).isUseBusyBox()) {
            busybox();
        } else {
            nobusybox();
        }
        BackgroundService.updateIcon(context);
        GestureControlSettingsActivity.updateStatus(true);
        running = false;
        quit = false;

    }

    public boolean isRunning() {
        return running;
    }

    public boolean getQuit() {
        return quit;
    }
}
