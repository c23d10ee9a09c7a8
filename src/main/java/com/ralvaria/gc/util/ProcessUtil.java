package com.ralvaria.gc.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.ralvaria.gc.parser.TouchParserContext;
import com.ralvaria.gc.setup.RootAvailableTask;
import com.ralvaria.slf.SLF;

import eu.chainfire.libsuperuser.Debug;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Runs commands through persistent su shells kept in static fields and through the RootAppUtil
 * helper. Most methods synchronize on the class because the shells are shared.
 */
public class ProcessUtil {

    public static final String SU_CMD = "su";
    /**
     * Used only when su -v reports SUPERSU. See getSystemAppShellCmd.
     */
    private static final String SUPERSU_INIT_SHELL_CMD = "su -cn u:r:init_shell:s0";
    private static final String SUPERSU_SYSTEM_APP_SHELL_CMD = "su -cn u:r:system_app:s0";

    private static Boolean rootAvailable;

    private static boolean launchPadStarted;


    private static boolean consumeEvents = false;
    private static Shell systemAppShell;
    private static Shell initRootShell;

    private static Shell keyboardShell;
    private static Shell recentAppShell;

    private static volatile String suVersion;

    /**
     * Reads the `su -v` output back through the su_version system property. The value is set to
     * "undefined" before trying, so a missing su is not retried. waitFor returns once the script's
     * exit ends the su process.
     */
    private static synchronized String getSuVersion(Context context) {
        if (suVersion == null) {

            try {
                suVersion="undefined";

                Process process = Runtime.getRuntime().exec(SU_CMD);
                OutputStream os = process.getOutputStream();

                os.write("setprop su_version \"$(su -v)\"\nexit\n".getBytes());
                // The stream may be buffered: without the flush su never gets the exit.
                os.flush();

                process.waitFor();

                suVersion = SystemPropertiesProxy.get(context, "su_version");

                SLF.d("su_version: " + suVersion);

            } catch (IOException | InterruptedException e) {
                // su not found
                //nop
            }
        }
        return suVersion;
    }



    private static volatile String systemAppShellCmd;

    /**
     * Worked out once. SuperSU gets the system_app-context command, and any other su gets plain
     * "su".
     */
    public synchronized static String getSystemAppShellCmd(Context context) {
        if (systemAppShellCmd == null) {
            String suVersion = getSuVersion(context);
            systemAppShellCmd = (suVersion != null && suVersion.contains("SUPERSU"))? SUPERSU_SYSTEM_APP_SHELL_CMD : SU_CMD;
        }
        return systemAppShellCmd;
    }

    /**
     * Opens the system-app shell once and checks root by looking for uid=0 in the first line
     * printed by `id`. initRootShell is only created on success. On failure the shell is exited
     * and nulled, so the next call tries again.
     */
    public synchronized static boolean init(Context context) {
        Debug.setDebug(false);
        boolean rc;
        if (systemAppShell == null) {

            SLF.v("ProcessUtil init");

            try {
                // From Lollipop on, the shell uses the context command from getSystemAppShellCmd.
                if (VersionUtil.isLollipop()) {
                    systemAppShell = new Shell(getSystemAppShellCmd(context));
                } else {
                    systemAppShell = new Shell(ProcessUtil.SU_CMD);
                }

                List<String> val = systemAppShell.execAndJoin(context, "id");

                boolean su = false;

                if (val != null && !val.isEmpty()) {
                    if (val.get(0).contains("uid=0")) {
                        su = true;
                        initRootShell = new Shell(ProcessUtil.SU_CMD);
                        SLF.d(val.toString());
                        SLF.d("Root Access Granted");
                    } else {
                        SLF.d("Root Access Rejected: " + val.toString());
                    }

                } else {
                    SLF.d("Can't get Root Access or Root Access denied by user");
                }

                rc = su;

                if (!rc) {
                    systemAppShell.exec(context, "exit");
                    systemAppShell = null;
                }

            } catch (Exception e) {
                systemAppShell = null;
                rc = false;
                SLF.d("Root access rejected [" + e.getClass().getName() + "] : " + e.getMessage());
            }
        } else {
            rc = true;
        }
        return rc;

    }



    /**
     * Returns the joined output only when waitForResult is true. Otherwise, or on error, it
     * returns null. Any exception destroys both shells, so the next call runs init again.
     */
    public synchronized static List<String> execAsSystemApp(Context context, boolean waitForResult, String... cmd) {
        List<String> ret = null;
        try {
            init(context);
            if (waitForResult) {
                ret = systemAppShell.execAndJoin(context, cmd);
            } else {
                systemAppShell.exec(context, cmd);
                execAsSystemApp(context, cmd);
            }

        } catch (Exception e) {
            destroy(null);
            SLF.e("execAsSystemApp:" + String.valueOf(Arrays.asList(cmd)), e);
        }
        return ret;
    }

    /**
     * Same contract as the system-app variant, but the command goes to the root shell.
     */
    public synchronized static List<String> execAsInit(Context context, boolean waitForResult, String... cmd) {
        List<String> ret = null;
        try {

            init(context);
            if (waitForResult) {
                ret = initRootShell.execAndJoin(context, cmd);
            } else {
                initRootShell.exec(context, cmd);
                execAsSystemApp(context, cmd);
            }

        } catch (Exception e) {
            destroy(null);
            SLF.e("execAsInit:" + String.valueOf(Arrays.asList(cmd)), e);
        }
        return ret;
    }


    /**
     * The command is dropped without a message when init returns false.
     */
    public synchronized static void execAsSystemApp(Context context, String... cmd) {
        try {

            final boolean b = init(context);

            if (b) {
                systemAppShell.exec(context, cmd);
            }

        } catch (Exception e) {
            SLF.e("execAsSystemApp:" + String.valueOf(Arrays.asList(cmd)), e);
            destroy(null);
        }
    }

    public synchronized static void execAsInit(Context context, String... cmd) {
        try {

            final boolean b = init(context);

            if (b) {
                initRootShell.exec(context, cmd);
            }

        } catch (Exception e) {
            SLF.e("execAsInit:" + String.valueOf(Arrays.asList(cmd)), e);
            destroy(null);
        }
    }

    /**
     * Runs cmd as a separate process with the app's own rights and waits for it. It returns false
     * only if starting or waiting threw. The exit code is not checked.
     */
    public synchronized static boolean execAsApp(String cmd) {
        boolean result = true;
        try {
            Process proc = Runtime.getRuntime().exec(cmd);
            proc.waitFor();
        } catch (Exception e) {
            result = false;
            SLF.e("exec", e);
        }
        return result;
    }

    /**
     * getBBPath ends with "busybox ", so cmd starts with the applet name, e.g. "pkill x".
     */
    public static void execAsBusyBox(Context context, String cmd) {
        String path = getBBPath(context);
        ProcessUtil.execAsInit(context, path + cmd);
    }

    /**
     * Callers on error paths pass null. In that case the shells are still torn down, but event
     * consuming is left as it was.
     */
    public synchronized static void destroy(Context context) {
        SLF.v("ProcessUtil destroy");
        if (systemAppShell != null) {
            systemAppShell.destroy(context);
            systemAppShell = null;
        }

        if (initRootShell != null) {
            initRootShell.destroy(context);
            initRootShell = null;
        }

        if (consumeEvents && context != null) {
            setConsumeEvents(context, false);
        }


    }

    public static boolean isAdbEnabled(Context context) {
        return true;
    }

    public static boolean isAdbEnabled2(Context context) {
        // True only when the secure setting is exactly "1". Null means false.
        String val = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ADB_ENABLED);
        return val != null && (val.equals("1"));
    }


    /**
     * When events are being consumed, the helper's pause is set to 0 before the key and back to 1
     * after it. On the GT-N5100/N5110/N5120 models, `input keyevent` is sent through the
     * system-app shell instead of the helper's keycode command.
     */
    public synchronized static boolean execKeyEvent(Context context, int key) {
        boolean result = true;
        try {


            RootAppUtil.RootContext ac = RootAppUtil.getRootContext(context);

            if (consumeEvents) {
                ac.runCommand("pauseEvents 0");
            }

            if (Build.MODEL.equals("GT-N5100") || Build.MODEL.equals("GT-N5110") || Build.MODEL.equals("GT-N5120")) {
                ProcessUtil.execAsSystemApp(context, "input keyevent " + key);

            } else {
                ac.runCommand("keycode " + key);
            }

            if (consumeEvents) {
                ac.runCommand("pauseEvents 1");
            }

        } catch (Exception e) {
            SLF.e("ProcessUtil.execKeyEvent", e);
            result = false;
        }

        return result;
    }

    /**
     * Does nothing unless waitForResult is true. It needs the system-app shell that init creates.
     */
    public synchronized static void execKeyEvent(Context context, int key, boolean waitForResult) {

        if (waitForResult) {
            init(context);
            systemAppShell.startOutputRecording();
            execKeyEvent(context, key);
            systemAppShell.stopOutputRecording(true);
        }


    }


    /**
     * Sends all keys down in order, holds them for 1 s, then releases them in the same order.
     */
    public synchronized static boolean execLongKeyEvent(Context context, int... keys) {
        boolean result = true;
        try {
            RootAppUtil.RootContext ac = RootAppUtil.getRootContext(context);

            if (consumeEvents) {
                ac.runCommand("pauseEvents 0");
            }

            for (int key : keys) {
                ac.runCommand("keycodedown " + key);
            }

            Thread.sleep(1000);
            for (int key : keys) {
                ac.runCommand("keycodeup " + key);
            }

            if (consumeEvents) {
                ac.runCommand("pauseEvents 1");
            }

        } catch (Exception e) {
            SLF.e("ProcessUtil.execKeyEvent", e);
            result = false;
        }
        return result;
    }

    public synchronized static boolean execKeyEventMeta(int key, int meta, Context context) {
        boolean result = true;
        try {
            RootAppUtil.RootContext ac = RootAppUtil.getRootContext(context);

            if (consumeEvents) {
                ac.runCommand("pauseEvents 0");
            }

            ac.runCommand("keycodemeta " + key + " " + meta);

            if (consumeEvents) {
                ac.runCommand("pauseEvents 1");
            }

        } catch (Exception e) {
            SLF.e("ProcessUtil.execKeyEventMask", e);
            result = false;
        }

        return result;
    }

    /**
     * consumeEvents changes only if the helper command did not throw.
     */
    public synchronized static void setConsumeEvents(Context context, boolean consume) {
        try {
            SLF.raw("raw consume: " + consume);

            RootAppUtil.RootContext ac = RootAppUtil.getRootContext(context);
            ac.runCommand("pauseEvents " + (consume ? "1" : "0"));

            consumeEvents = consume;
        } catch (Exception e) {
            SLF.e("ProcessUtil.execKeyEvent", e);
        }
    }

    public synchronized static boolean isConsumeEvents() {
        return consumeEvents;
    }

    public static void setLaunchPadStarted(boolean value) {
        launchPadStarted = value;
    }

    public static boolean isLaunchPadStarted() {
        return launchPadStarted;
    }

    public static String getBBPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/busybox ";
    }

    /**
     * From API 18 the system grep is used, with an empty prefix. Before that, busybox's grep is
     * used.
     */
    public static String getGrepPath(Context context) {
        return Build.VERSION.SDK_INT >= 18 ? "" : getBBPath(context);
    }

    private static String[] getEnvp() {
        final Map<String, String> env = System.getenv();
        final ArrayList<String> envlist = new ArrayList<>();
        for (final String envName : env.keySet()) {
            envlist.add(envName + "=" + env.get(envName));
        }
        final String[] envp = envlist.toArray(new String[]{});
        return envp;
    }


    /**
     * From API 18, reads `ps | grep` output one line at a time with a 1 s timeout. It skips the
     * first column and kills the first non-empty token after it with -9. Repeated spaces give
     * empty tokens. For example, "root   1234 1 ..." gives "root", "", "", "1234", so 1234 is
     * killed.
     */
    public static void killall(Context context, String proc) {
        init(context);
        if (Build.VERSION.SDK_INT < 18) {
            String path = getBBPath(context);
            execAsSystemApp(context, path + "busybox pkill " + proc);
        } else {
            try {
                // Without root, no shell exists to record from.
                if (initRootShell == null) {
                    return;
                }


                initRootShell.startOutputRecording();

                execAsInit(context, "ps|" + getGrepPath(context) + "grep " + proc);

                String line;

                TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(' ');

                while ((line = initRootShell.getOutputLine(1000)) != null) {
                    try {
                        SLF.v("killall: " + line);
                        splitter.setString(line);
                        splitter.next();
                        while (splitter.hasNext()) {
                            String s = splitter.next();
                            if (s.length() > 0) {
                                int pid = Integer.parseInt(s);
                                SLF.v("killproc: " + pid);
                                execAsInit(context, "kill -9 " + pid);
                                break;
                            }

                        }
                    } catch (Exception e) {
                        SLF.e("killall", e);
                    }

                }

            } catch (Exception e) {
                SLF.e("killall", e);

            } finally {
                // Recording is always stopped, so later output is not collected.
                if (initRootShell != null) {
                    initRootShell.stopOutputRecording(false);
                }

            }
        }
    }

    /**
     * Returns a default status when immersive mode is used or the system-app shell is missing.
     * Otherwise it scans the policy dump for the two flags.
     */
    @SuppressLint("InlinedApi")
    public static WindowPolicyStatus getWindowPolicyStatus(Context context) {
        WindowPolicyStatus rc = new WindowPolicyStatus();

        if (!VersionUtil.useImmersiveMode(context)) {
            if (systemAppShell != null) {
                try {

                    systemAppShell.startOutputRecording();

                    execAsSystemApp(context, "dumpsys window policy|cat");

                    String line;

                    while ((line = systemAppShell.getOutputLine(1000)) != null) {

                        if (line.contains("mTopIsFullscreen=true")) {
                            rc.setFullScreen(true);
                        }

                        if (line.contains("mLastFocusNeedsMenu=true")) {
                            rc.setMenuVisible(true);
                        }

                    }


                } catch (Exception e) {
                    SLF.e("getWindowPolicyStatus", e);
                } finally {
                    try {
                        if (systemAppShell != null) {
                            systemAppShell.stopOutputRecording(false);
                        }
                    } catch (Exception e) {
                        // no-op;
                    }
                }
            }
        }


        return rc;
    }


    /**
     * Uses its own lazily created shell, kept for later calls. Reading stops once items tasks are
     * parsed or a line takes more than 1 s.
     */
    @SuppressLint("InlinedApi")
    public static List<ActivityManager.RecentTaskInfo> dumpRecentTasks(Context context, boolean originalData, int items) {

        RecentAppDumpParser rc = new RecentAppDumpParser(originalData);

        try {

            if (recentAppShell == null) {
                if (VersionUtil.isLollipop()) {
                    recentAppShell = new Shell(getSystemAppShellCmd(context));
                } else {
                    recentAppShell = new Shell(SU_CMD);
                }
            }
            recentAppShell.startOutputRecording();

            recentAppShell.exec(context, "dumpsys activity r|cat");

            String line;

            while ((line = recentAppShell.getOutputLine(1000)) != null) {

                rc.parseLine(line);

                if (rc.getRecentTasks().size() >= items) {
                    break;
                }

            }
            // Called after the loop as well, including after an early break.
            rc.parseLine(null);


        } catch (Exception e) {
            SLF.e("getWindowPolicyStatus", e);
        } finally {
            try {
                recentAppShell.stopOutputRecording(false);

            } catch (Exception e) {
                // no-op;
            }
        }


        return rc.getRecentTasks();
    }

    /**
     * The timestamp records the last change of either field.
     */
    public static class InputState {
        private volatile boolean keyboardVisible;
        private volatile String currentApp;

        private long timestamp;

        public boolean isKeyboardVisible() {
            return keyboardVisible;
        }

        public void setKeyboardVisible(boolean keyboardVisible) {
            this.keyboardVisible = keyboardVisible;
            timestamp = System.currentTimeMillis();
        }

        public String getCurrentApp() {
            return currentApp;
        }

        public void setCurrentApp(String currentApp) {
            this.currentApp = currentApp;
            timestamp = System.currentTimeMillis();
        }

        public long getTimestamp() {
            return timestamp;
        }
    }

    /**
     * Both fields are reset first, so an early return or an error leaves false and null.
     */
    public synchronized static void isKeyboardVisible(Context context, InputState inputState) {

        inputState.setKeyboardVisible(false);
        inputState.setCurrentApp(null);

        // only if we have root ...
        if (VersionUtil.isSpenMode(context) || !RootAvailableTask.isSuAvailable()) {
            return;
        }
        if (VersionUtil.isLollipop()) {
            try {

                List<String> rc = RootAppUtil.getRootContext(context).runCommandWithOutput("iskeyboardvisible");

                // Empty output or a first line of "0" means hidden.
                inputState.setKeyboardVisible(!rc.isEmpty() && !rc.get(0).equals("0"));

                rc = RootAppUtil.getRootContext(context).runCommandWithOutput("getrecenttasks 1 2 0");

                if (!rc.isEmpty()) {
                    String s = rc.get(0);
                    // With no ':' the index is -1, so the whole line is parsed as the intent URI.
                    int pos = s.indexOf(':');
                    s = s.substring(pos + 1);

                    Intent intent = Intent.parseUri(s, 0);
                    inputState.setCurrentApp(intent.getComponent().getPackageName());
                }


            } catch (Exception e) {
                SLF.e("isKeyboardVisible", e);
            }

        } else {

            try {


                if (keyboardShell == null) {
                    keyboardShell = new Shell(SU_CMD);
                }
                keyboardShell.startOutputRecording();

                String cmd = "dumpsys input_method|cat|" + getGrepPath(context) + "grep -e mShowInputRequested -e fieldId";

                keyboardShell.exec(context, cmd);

                String line;

                while ((line = keyboardShell.getOutputLine(2000)) != null) {

                    if (line.contains("mShowInputRequested=true")) {
                        inputState.setKeyboardVisible(true);
                    } else {
                        int start = line.indexOf("packageName=");
                        if (start >= 0) {
                            int end = line.indexOf(' ', start);

                            // 12 is the length of "packageName=". The name runs up to the next
                            // space.
                            inputState.setCurrentApp(line.substring(start + 12, end));
                        }
                    }

                }


            } catch (Exception e) {
                SLF.e("isKeyboardVisible", e);
            } finally {
                try {
                    if (keyboardShell != null) {
                        keyboardShell.stopOutputRecording(true);
                    }
                } catch (Exception e) {
                    // no-op;
                }
            }
        }
    }

    public static void execAsStatusBarRoot(String s) {

    }

    public static boolean isNotificationPanelVisible(Context context) {
        return false;
    }

    /**
     * start: the event helper writes the detected touch device's events (without one, the device
     * listing) to file in the background; otherwise every event helper is killed, so the service
     * starts its own again.
     */
    public static void captureEvents(Activity activity, boolean start, String file) {
        String helper = activity.getFilesDir().getAbsolutePath() + (VersionUtil.isLollipop() ? "/gmdgetevent2" : "/gmdgetevent");
        if (start) {
            String devFile = TouchParserContext.getDetectedMultitouchDeviceFile();
            execAsInit(activity, helper + " " + (devFile != null ? devFile : "-p") + " > " + file + " &");
        } else {
            killall(activity, helper);
        }
    }

    /**
     * Returns null when the system-app shell is not open. Lines are joined with '\n' and no
     * trailing newline, so empty output gives "".
     */
    public static String getFileAsString(Context context, String file) {
        String rc = null;
        if (systemAppShell != null) {
            try {
                systemAppShell.startOutputRecording();

                execAsSystemApp(context, "cat " + file);

                String line;
                StringBuilder sb = new StringBuilder();

                while ((line = systemAppShell.getOutputLine(1000)) != null) {
                    if (sb.length() > 0) {
                        sb.append('\n');
                    }
                    sb.append(line);
                }

                rc = sb.toString();

            } catch (Exception e) {
                SLF.e("getWindowPolicyStatus", e);
            } finally {
                try {
                    if (systemAppShell != null) {
                        systemAppShell.stopOutputRecording(false);
                    }
                } catch (Exception e) {
                    // no-op;
                }
            }
        }

        return rc;
    }

}
