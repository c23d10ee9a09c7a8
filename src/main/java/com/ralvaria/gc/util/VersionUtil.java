/*
 * Works out which edition of the app is running and what it may do, from the package name,
 * manifest meta-data, shared preferences and a bound registration service; it also answers plain
 * platform questions such as SDK level and kernel version. Answers are cached in static Boolean
 * fields for the life of the process: fullVersion is shared by isSpenTrialVersion and
 * isFullVersion, and registrationKey by isRegisteredWithKey, isFullVersion and checkRegistration.
 * isExpiredTrialVersion relies on the start time and hash that initSpenKey writes to the "spenkey"
 * preferences. checkRegistration only starts a bind, and its result arrives later in
 * onServiceConnected.
 */
package com.ralvaria.gc.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.ralvaria.gc.UIHandler;
import com.ralvaria.gc.gesture.GestureRepository;
import com.ralvaria.gclib.R;
import com.ralvaria.slf.SLF;
import com.dalvodex.gesturecontrolkey.IRegistrationKeyService;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Holds only static members and state, so every caller in the process sees the same cached
 * answers.
 */
public class VersionUtil {
    // value of the "key" meta-data in AndroidManifest.xml that identifies the full version
    private final static String KEY = "ljasdif;oisdfjweofhnDKUFaUIFHQWEUIFHASDUIFHASDLFHAS";

    /**
     * Null means not yet checked; resetFullCheck sets it back to null so the manifest is read
     * again on the next call.
     */
    private static Boolean fullVersion;
    /**
     * Null means not yet looked up; checkRegistration sets it to true on a valid reply and back to
     * null when binding or the call fails.
     */
    private static Boolean registrationKey;
    private static Boolean spenMode;

    private static String seLinuxContext;

    public static boolean isSpenMode(Context mContext) {
        if (spenMode == null) {
            // A prefix test, so both the full spen package and the spencontrollite package count
            // as spen mode; the package name cannot change at runtime, so one check per process is
            // enough.
            spenMode = mContext.getPackageName().startsWith("com.ralvaria.spencontrol");
        }
        return spenMode;
    }

    /**
     * Exact match, so unlike isSpenMode the full spen package gives false here.
     */
    public static boolean isSpenLitePackage(Context mContext) {
        return mContext.getPackageName().equals("com.ralvaria.spencontrollite");
    }

    public static boolean isLitePackage(Context mContext) {
        SLF.d("is Lite: " + mContext.getPackageName() );
        return mContext.getPackageName().equals("com.dalvodex.gesturecontroldemo");
    }

    public static boolean isSpenFullInstalled(Context mContext) {
        try {
            // Only the lookup's success matters; a NameNotFoundException is taken to mean the
            // package is absent.
            mContext.getPackageManager().getApplicationInfo("com.ralvaria.spencontrol",
                    PackageManager.GET_META_DATA);
            return true;
        }
        catch (PackageManager.NameNotFoundException e) {
            // not installed
            return false;
        }
    }

    /**
     * true if it's a spen trial version
     */
    public static boolean isSpenTrialVersion(Context mContext) {
        // Non-spen packages are never reported as a trial.
        if (isSpenMode(mContext)) {
            if (fullVersion == null) {
                final String SPEN_KEY = "sdtjqweiojrweprjasdpofjai;owtw48rhasdiouhfasdhifsdiu";
                ApplicationInfo appInfo;
                Bundle metaData;

                // check the spen key in our own manifest
                try {
                    appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
                            PackageManager.GET_META_DATA);
                    metaData = appInfo.metaData;
                    String key = null;
                    if (metaData != null) {
                        key = metaData.getString("spen_key");
                    }
                    // Missing meta-data or a missing "spen_key" entry both count as not full,
                    // which makes the result a trial.
                    fullVersion = (key != null) &&
                            key.equals(SPEN_KEY);

                    // the lite package takes the spen key from the full package instead
                    if (mContext.getPackageName().equals("com.ralvaria.spencontrollite")) {
                        appInfo = mContext.getPackageManager().getApplicationInfo("com.ralvaria.spencontrol",
                                PackageManager.GET_META_DATA);
                        metaData = appInfo.metaData;
                        key = null;
                        if (metaData != null) {
                            key = metaData.getString("spen_key");
                        }
                        fullVersion = (key != null) &&
                                key.equals(SPEN_KEY);
                    }
                }
                catch (PackageManager.NameNotFoundException e) {
                    fullVersion = false;
                }
            }

            // Inverted: a matching spen key means full, so this returns true only when the key did
            // not match.
            return !fullVersion;
        }

        return false;
    }

    /**
     * check if the apps settings and gestures are empty
     */
    public static boolean isFreshInstall(Context context)
    {
        boolean appPrefsAreEmpty = false;
        boolean gesturesAreEmpty = false;

        SharedPreferences keyPreferences = context.getSharedPreferences(
                "spenkey", Context.MODE_PRIVATE);
        // Counts the entries in the "spenkey" store; once initSpenKey has written key1 and key2
        // the size is 2 and the result is false without reading the other stores.
        int size = keyPreferences.getAll().size();

        // no prefs, no data yet
        if (size == 0)
        {
            appPrefsAreEmpty = true;
        }

        // The GestureControl and gestures stores are read only when spenkey is empty, and all
        // three must be empty for a true result.
        if (appPrefsAreEmpty)
        {
            SharedPreferences appPreferences = context.getSharedPreferences(
                    "GestureControl", Context.MODE_PRIVATE);

            // The stored gestures are counted: the repository itself seeds the default gestures
            // on its first load, so its list is never empty.
            gesturesAreEmpty = appPreferences.getAll().size() == 0
                    && context.getSharedPreferences("gestures", Context.MODE_PRIVATE).getAll().size() == 0;
        }

        return appPrefsAreEmpty && gesturesAreEmpty;
    }

    /**
     * Compares only against other outputs of this method, so the digest bytes turned into a String
     * with the default charset still match pairwise; if MD5 is unavailable the input is returned
     * unchanged, and comparisons still line up.
     */
    private static String hash(String toHash) {
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            digester.update(toHash.getBytes());
            return new String(digester.digest());
        }
        catch(NoSuchAlgorithmException e) {
            SLF.e("Digester", e);
            return toHash;
        }
    }

    public static void initSpenKey(Context context)
    {
        // Writes nothing outside spen mode.
        if (isSpenMode(context)) {
            SharedPreferences keyPreferences = context.getSharedPreferences(
                    "spenkey", Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = keyPreferences.edit();
            // The same time value is stored as key1 and folded into the key2 hash, so
            // isExpiredTrialVersion can rebuild the hash from key1 alone.
            long time = System.currentTimeMillis();
            if (VersionUtil.isSpenTrialVersion(context)) {
                // A trial is stamped only on a fresh install, so restarting the app does not move
                // the start time; the full build is stamped again on every call.
                if (VersionUtil.isFreshInstall(context)) {
                    // trial has just started
                    editor.putLong("key1", time);
                    editor.putString("key2", hash("spen_super_secret_trial" + time));
                    editor.commit();
                }
            }
            else {
                // paid version: mark as full
                editor.putLong("key1", time);
                editor.putString("key2", hash("spen_super_secret_full" + time));
                editor.commit();
            }
        }
    }

    public static boolean isExpiredTrialVersion(Context mContext)
    {
        if (isSpenMode(mContext)) {
            if (isSpenTrialVersion(mContext)) {
                try {
                    SharedPreferences keyPreferences = mContext.getSharedPreferences(
                            "spenkey", Context.MODE_PRIVATE);
                    // Trial length of two days in milliseconds: 2 × 24 × 60 × 60 × 1000 =
                    // 172,800,000.
                    long trialTime = 2l * 24l * 60l * 60l * 1000l;
                    long time = System.currentTimeMillis();
                    long startTime = keyPreferences.getLong("key1", -1);
                    // The -1 default marks a missing start time, which counts as expired.
                    if (startTime < 0) {
                        return true;
                    }

                    String secretHex = keyPreferences.getString("key2", "");
                    // A full-edition stamp found while the trial check is true restarts the trial
                    // window from now and counts as not expired.
                    if (secretHex.equals(hash("spen_super_secret_full" + startTime))) {
                        // stored as full but running as trial - restart the trial from now
                        SharedPreferences.Editor editor = keyPreferences.edit();
                        editor.putLong("key1", time);
                        editor.putString("key2", hash("spen_super_secret_trial" + time));
                        editor.commit();
                        return false;
                    }
                    else if (secretHex.equals(hash("spen_super_secret_trial" + startTime))) {

                        // the time must be after start and no later than start + trialtime
                        if (time >= startTime) {
                            if (time <= trialTime + startTime) {
                                return false;
                            }
                        }

                        return true;
                    }

                    // A key2 that matches neither hash counts as expired.
                    return true;
                }
                catch (Exception e) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getVersionName(Context mContext) {
        String versionName = null;
        try {
            // Returns null when the package lookup fails; otherwise the registration key is
            // appended when one is registered.
            versionName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
            if (VersionUtil.isRegisteredWithKey(mContext)) {
                versionName += " registered to " + PropertiesRepository.getInstance(mContext).getRegistrationKey(mContext);
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            SLF.e("VersionUtil.getVersionName", e);
        }

        return versionName;
    }

    public static boolean isFullVersion(Context mContext) {
        // spen mode is always treated as full here
        if (isSpenMode(mContext)) {
            return true;
        }
        else {
            if (fullVersion == null) {
                ApplicationInfo appInfo;
                Bundle metaData;
                try {
                    appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
                            PackageManager.GET_META_DATA);
                    metaData = appInfo.metaData;
                    String key = null;
                    if (metaData != null) {
                        key = metaData.getString("key");
                    }
                    fullVersion = (key != null) &&
                            key.equals(KEY);
                }
                catch (PackageManager.NameNotFoundException e) {
                    fullVersion = false;
                }
            }

            if (!fullVersion) {
                // Called for its side effect of filling registrationKey; without it the field
                // could still be null here and unboxing it on the return line would throw.
                isRegisteredWithKey(mContext);
            }

            return fullVersion || registrationKey;
        }
    }

    public static boolean isRegisteredWithKey(Context context) {
        // Only the first call reads PropertiesRepository; a key stored later is seen only when
        // checkRegistration updates the field or the process restarts.
        if (registrationKey == null) {
            String registrationKeyName = PropertiesRepository.getInstance(context).getRegistrationKey(context);
            registrationKey = registrationKeyName != null;
        }

        return registrationKey;
    }

    public static boolean isIcsKernel() {
        // Checks whether the kernel version string from os.version starts with "3".
        return System.getProperty("os.version").startsWith("3");
    }

    public static boolean isCMKernel() {
        return System.getProperty("os.version").contains("cyanogenmod");
    }

    public static boolean isIcs() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static int getSdk() {
        return android.os.Build.VERSION.SDK_INT;
    }

    public static void checkRegistration(final Context context, final boolean showResult) {
        SLF.v("checkRegistration");
        try
        {
            ServiceConnection mConnection = new ServiceConnection() {

                // Called when the connection with the service is established
                public void onServiceConnected(ComponentName className, IBinder service) {
                    // get the AIDL interface of the registration key service
                    try {
                        SLF.v("connected");
                        IRegistrationKeyService mService = IRegistrationKeyService.Stub.asInterface(service);

                        String key = mService.getRegistrationInfo();
                        // Only replies starting with "_key_" count; the five-character prefix is
                        // stripped, so "_key_ABC" stores "ABC"; any other reply leaves the stored
                        // key and the flag unchanged.
                        if (key.startsWith("_key_")) {
                            // registration exists, save it to SharedPrefs for later checks
                            PropertiesRepository.getInstance(context).setRegistrationKey(context, key.substring(5));
                            registrationKey = true;
                        }
                    }
                    catch (Exception e) {
                        SLF.e("key error", e);
                        // A failed call clears both the stored key and the cached flag, so the app
                        // falls back to unregistered.
                        PropertiesRepository.getInstance(context).setRegistrationKey(context, null);
                        registrationKey = null;
                    }
                    finally {
                        // The finally block releases this one-shot connection whether or not the
                        // call failed.
                        context.unbindService(this);
                    }

                    // The alert reflects the flag as left by the steps above, so a failed call
                    // shows the buy alert.
                    if (showResult) {
                        if (registrationKey != null && registrationKey) {
                            UIHandler.showAlert(context, R.string.alert_title_upgrade, R.string.alert_message_upgraded);
                        } else {
                            UIHandler.showBuyAlert(context, R.string.alert_message_upgrade);
                        }
                    }
                }

                public void onServiceDisconnected(ComponentName className) {
                    // This is called when the connection with the service has been
                    // unexpectedly disconnected -- that is, its process crashed.

                    // NOOP
                }
            };

            Intent intent = new Intent(
                    "com.dalvodex.gesturecontrolkey.RegistrationKeyService");

            if (isLollipop()) {
                // On Lollipop and later the implicit service intent is made explicit through a
                // package lookup; the result is null unless exactly one service matches.
                intent = createExplicitFromImplicitIntent(context, intent);
            }

            // False when no service could be bound; the stored key and flag are then cleared, and
            // no result alert is shown on this path.
            boolean result = context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            if (!result) {
                try {
                    SLF.v("no connection");
                    // Unbinding is attempted anyway, and a failure here is only logged.
                    context.unbindService(mConnection);
                }
                catch (Exception e) {
                    SLF.e("key error", e);
                }

                PropertiesRepository.getInstance(context).setRegistrationKey(context, null);
                registrationKey = null;
            }
            else
            {
                SLF.v("bind: ok");
            }
        }
        catch (Exception e) {
            SLF.e("key error", e);
            // On an exception only the buy alert can be shown, and only when the cached flag is
            // not true.
            if (showResult) {
                if (registrationKey == null || !registrationKey) {
                    UIHandler.showBuyAlert(context, R.string.alert_message_upgrade);
                }
            }
        }
    }

    /**
     * Builds a copy of the implicit intent aimed at the one service that resolves it, or returns
     * null when zero or several services match.
     */
    private static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
		// From the PackageManager, get a list of matches for the supplied
		// implicit intent.
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent,
				0);

		// Unless there is exactly one match, return null.
		if (resolveInfo == null || resolveInfo.size() != 1) {
			return null;
		}

		// Get the single entry.
		ResolveInfo serviceInfo = resolveInfo.get(0);

		// Create a component name object with the package name and class
		// name as parameters.
		String packageName = serviceInfo.serviceInfo.packageName;
		String className = serviceInfo.serviceInfo.name;
		ComponentName component = new ComponentName(packageName, className);

		// Create an explicit intent based on the implicit intent
		Intent explicitIntent = new Intent(implicitIntent);

		// Set the component on the new explicit intent.
		explicitIntent.setComponent(component);

		return explicitIntent;
	}

    public static String getAppTitle(Context mContext) {
        // The fixed title is kept when the label lookup throws for any reason.
        String appName = "GMD GestureControl";
        try {
            PackageManager packageManager = mContext.getPackageManager();
            //get the current application info
            ApplicationInfo applicationInformation = packageManager.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            //get the label for the application
            appName = applicationInformation.loadLabel(packageManager).toString();
        }
        catch (Exception e) {
        }

        return appName;
    }

    public static Uri getBuyMarketUri(Context context) {
        // Points to the full spen package's store page in spen mode, otherwise to the
        // gesturecontrol package.
        return isSpenMode(context) ? Uri.parse("market://details?id=com.ralvaria.spencontrol") : Uri.parse("market://details?id=com.dalvodex.gesturecontrol");
    }

    public static void resetFullCheck() {
        // Clears only fullVersion; registrationKey stays cached.
        fullVersion = null;
    }

    public static boolean isGalaxyNote1(Context context) {
        int width = PropertiesRepository.getInstance(context).getRotation0DisplayWidth(context);
        // True only in spen mode, with a stored rotation-0 display width of exactly 800 and a
        // model name not starting with "GT-N5".
        return isSpenMode(context) && width  == 800 && !android.os.Build.MODEL.startsWith("GT-N5");
    }

    public static boolean isKitKat() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static void setSELinuxContext(String context) {
        seLinuxContext = context;
    }

    public static String getSELinuxContext() {
        return seLinuxContext;
    }

    public static boolean isLollipop() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean useImmersiveMode(Context mContext) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        String navMode = prefs.getString("navigation_mode", "");
        // A missing "navigation_mode" preference defaults to the empty string, which gives false.
        return navMode.startsWith("IMMERSIVE");
    }
}
