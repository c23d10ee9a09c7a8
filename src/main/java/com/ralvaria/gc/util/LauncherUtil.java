package com.ralvaria.gc.util;

import android.content.Context;

import dalvik.system.DexFile;

import java.io.File;

public class LauncherUtil {

    /**
     * Loads the launcher class from the system APK. Any failure is only printed.
     */
    public static void startApps(Context context) {
        try {
            DexFile df = new DexFile(new File("/system/app/Launcher2.apk"));
            try {
                Class<?> launcher = df.loadClass("com.android.launcher2.Launcher", context.getClassLoader());
                launcher.getMethod("showAllApps", Boolean.class);
            } finally {
                df.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
