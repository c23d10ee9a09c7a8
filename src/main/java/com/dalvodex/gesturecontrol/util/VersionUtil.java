/*
 * Decides which edition the app runs as and whether it is licensed, by comparing manifest
 * meta-data strings against the constants, asking a separate key app through a bound service, and
 * tracking a trial period in the "spenkey" preferences. Results are cached in three static Boolean
 * fields that start null, so the first call computes a value and later calls reuse it until
 * resetFullCheck or checkRegistration clears it. In spen mode isSpenTrialVersion fills the
 * fullVersion cache, and otherwise isFullVersion fills it. initSpenKey writes the start timestamp
 * and hash that isExpiredTrialVersion later reads back.
 */
package com.dalvodex.gesturecontrol.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.dalvodex.gesturecontrol.SLF;
import com.dalvodex.gesturecontrol.gesture.GestureRepository;
import com.dalvodex.gesturecontrolkey.IRegistrationKeyService;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class VersionUtil {
	private static final String KEY = "ljasdif;oisdfjweofhnDKUFaUIFHQWEUIFHASDUIFHASDLFHAS";
	private static final String SPEN_KEY = "sdtjqweiojrweprjasdpofjai;owtw48rhasdiouhfasdhifsdiu";

	/**
	 * Null means not yet computed; spen mode and normal mode both write this same field, with
	 * different meanings.
	 */
	private static Boolean fullVersion;
	private static Boolean spenMode;
	/**
	 * Null means unknown; a successful checkRegistration sets it true, and a failed one resets it
	 * to null.
	 */
	private static Boolean registrationKey;

	public static boolean isSpenMode(Context context) {
		if (spenMode == null) {
			spenMode = context.getPackageName().startsWith(
					"com.ralvaria.spencontrol");
		}
		return spenMode;
	}

	public static boolean isSpenLitePackage(Context context) {
		return context.getPackageName().equals("com.ralvaria.spencontrollite");
	}

	public static boolean isSpenFullInstalled(Context context) {
		boolean fullInstalled = false;
		try {
			context.getPackageManager().getApplicationInfo(
					"com.ralvaria.spencontrol", PackageManager.GET_META_DATA);
			fullInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return fullInstalled;
	}

	/**
	 * Returns true when unlicensed; outside spen mode licenseOK stays true, so the result is
	 * false. An absent key or an unreadable package counts as unlicensed, and that result is
	 * cached.
	 */
	public static boolean isSpenTrialVersion(Context context) {
		boolean licenseOK = true;
		if (isSpenMode(context)) {
			if (fullVersion == null) {
				try {
					Bundle metaData = context.getPackageManager()
							.getApplicationInfo(context.getPackageName(),
									PackageManager.GET_META_DATA).metaData;
					String storedKey = null;
					if (metaData != null) {
						storedKey = metaData.getString("spen_key");
					}
					licenseOK = storedKey != null
							&& storedKey.equals(SPEN_KEY);
					// the lite package takes its license from the full package
					if (context.getPackageName().equals(
							"com.ralvaria.spencontrollite")) {
						// If the full package is not installed this call throws, and the catch
						// caches false, so the lite package is treated as a trial; the lite
						// package's own key result is overwritten here.
						metaData = context.getPackageManager()
								.getApplicationInfo("com.ralvaria.spencontrol",
										PackageManager.GET_META_DATA).metaData;
						storedKey = null;
						if (metaData != null) {
							storedKey = metaData.getString("spen_key");
						}
						licenseOK = storedKey != null
								&& storedKey.equals(SPEN_KEY);
					}
					fullVersion = licenseOK;
				} catch (PackageManager.NameNotFoundException e) {
					fullVersion = false;
				}
			}
			licenseOK = fullVersion;
		}
		return !licenseOK;
	}

	/**
	 * The "spenkey" prefs are checked first; only when they are empty are the "GestureControl"
	 * prefs and the custom gesture list also required to be empty.
	 */
	public static boolean isFreshInstall(Context context) {
		boolean emptyKeys = context
				.getSharedPreferences("spenkey", Context.MODE_PRIVATE).getAll()
				.size() == 0;
		if (emptyKeys) {
			emptyKeys = context
					.getSharedPreferences("GestureControl", Context.MODE_PRIVATE)
					.getAll().size() == 0
					&& GestureRepository.getInstance(context)
							.getCustomGestures(context).size() == 0;
		}
		return emptyKeys;
	}

	/**
	 * Turns the MD5 digest bytes into a String with the platform charset; if MD5 is unavailable
	 * the input text is returned, and writer and reader still compare the same values.
	 */
	private static String hash(String text) {
		try {
			MessageDigest digester = MessageDigest.getInstance("MD5");
			digester.update(text.getBytes());
			return new String(digester.digest());
		} catch (NoSuchAlgorithmException e) {
			SLF.e("Digester", e);
			return text;
		}
	}

	/**
	 * Stores the current time as key1 and a hash of a mode prefix plus that time as key2; a trial
	 * build writes only on a fresh install so its start time is kept, while a full build rewrites
	 * on every call.
	 */
	public static void initSpenKey(Context context) {
		if (isSpenMode(context)) {
			SharedPreferences prop = context.getSharedPreferences("spenkey",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prop.edit();
			long time = System.currentTimeMillis();
			if (isSpenTrialVersion(context)) {
				if (isFreshInstall(context)) {
					editor.putLong("key1", time).putString("key2",
							hash("spen_super_secret_trial" + time));
					editor.commit();
				}
			} else {
				editor.putLong("key1", time).putString("key2",
						hash("spen_super_secret_full" + time));
				editor.commit();
			}
		}
	}

	/**
	 * A full-version stamp found under a trial build is replaced by a trial stamp starting now, so
	 * the trial period begins at that moment.
	 */
	public static boolean isExpiredTrialVersion(Context context) {
		boolean blocked = false;
		if (isSpenMode(context) && isSpenTrialVersion(context)) {
			try {
				SharedPreferences prop = context.getSharedPreferences("spenkey",
						Context.MODE_PRIVATE);
				long time = System.currentTimeMillis();
				long installed = prop.getLong("key1", -1);
				// A missing key1 means no start time was ever recorded, which counts as expired.
				if (installed < 0) {
					return true;
				}
				String key = prop.getString("key2", "");
				// For the trial case the window is 86400 * 1000 * 2 = 172,800,000 ms after key1,
				// and a clock earlier than key1 also blocks.
				if (key.equals(hash("spen_super_secret_full" + installed))) {
					SharedPreferences.Editor editor = prop.edit();
					editor.putLong("key1", time).putString("key2",
							hash("spen_super_secret_trial" + time));
					editor.commit();
					return false;
				} else if (key.equals(hash("spen_super_secret_trial"
						+ installed))) {
					// trial lasts two days
					blocked = time < installed || time > installed + 86400 * 1000 * 2;
				} else {
					// Any other key2, such as one hashed with a different time, blocks.
					blocked = true;
				}
			} catch (Exception e) {
				// Any failure while reading the prefs, such as a value stored with another type,
				// counts as expired.
				return true;
			}
		}
		return blocked;
	}

	/**
	 * Returns null when the app's own package info cannot be read; registered installs get the
	 * stored key appended.
	 */
	public static String getVersionName(Context context) {
		try {
			String version = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
			if (isRegisteredWithKey(context)) {
				version += " registered to "
						+ PropertiesRepository.getInstance(context).getRegistrationKey(context);
			}
			return version;
		} catch (PackageManager.NameNotFoundException e) {
			SLF.e("VersionUtil.getVersionName", e);
			return null;
		}
	}

	/**
	 * Always true in spen mode. Otherwise the app is full when the manifest "key" entry matches
	 * KEY or a registration key is stored.
	 */
	public static boolean isFullVersion(Context context) {
		boolean full = true;
		if (!isSpenMode(context)) {
			if (fullVersion == null) {
				try {
					Bundle metaData = context.getPackageManager()
							.getApplicationInfo(context.getPackageName(),
									PackageManager.GET_META_DATA).metaData;
					String storedKey = null;
					if (metaData != null) {
						storedKey = metaData.getString("key");
					}
					fullVersion = storedKey != null && storedKey.equals(KEY);
				} catch (PackageManager.NameNotFoundException e) {
					fullVersion = false;
				}
			}
			if (!fullVersion) {
				// Called to fill registrationKey, which the next check unboxes and which would
				// throw if it were still null.
				isRegisteredWithKey(context);
			}
			if (!fullVersion && !registrationKey) {
				full = false;
			}
		}
		return full;
	}

	/**
	 * Cached after the first call until checkRegistration changes it.
	 */
	public static boolean isRegisteredWithKey(Context context) {
		if (registrationKey == null) {
			registrationKey = PropertiesRepository.getInstance(context).getRegistrationKey(context) != null;
		}
		return registrationKey;
	}

	public static boolean isIcsKernel() {
		return System.getProperty("os.version").startsWith("3");
	}

	public static boolean isCMKernel() {
		return System.getProperty("os.version").contains("cyanogenmod");
	}

	public static boolean isIcs() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static int getSdk() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Binding completes asynchronously, and the callback unbinds itself in finally, so each call
	 * is a single query. A key is stored only when the reply starts with "_key_", with those five
	 * characters removed. Any exception in the callback clears the stored key and the cache.
	 */
	public static void checkRegistration(final Context context) {
		try {
			ServiceConnection mConnection = new ServiceConnection() {
				public void onServiceConnected(ComponentName className,
						IBinder binder) {
					try {
						IRegistrationKeyService service = IRegistrationKeyService.Stub
								.asInterface(binder);
						String key = service.getRegistrationInfo();
						if (key.startsWith("_key_")) {
							PropertiesRepository.getInstance(context).setRegistrationKey(context,
									key.substring(5));
							registrationKey = true;
						}
					} catch (Exception e) {
						PropertiesRepository.getInstance(context).setRegistrationKey(context, null);
						registrationKey = null;
					} finally {
						context.unbindService(this);
					}
				}

				public void onServiceDisconnected(ComponentName className) {
				}
			};
			Intent registrationIntent = new Intent(
					"com.dalvodex.gesturecontrolkey.RegistrationKeyService");
			registrationIntent.setPackage("com.dalvodex.gesturecontrolkey");
			// A false result means the key service could not be bound, so the registration is
			// cleared; unbind is wrapped because no binding may exist.
			if (!context.bindService(registrationIntent,
					mConnection, Context.BIND_AUTO_CREATE)) {
				try {
					context.unbindService(mConnection);
				} catch (Exception e) {
				}
				PropertiesRepository.getInstance(context).setRegistrationKey(context, null);
				registrationKey = null;
			}
		} catch (Exception e) {
		}
	}

	public static String getAppTitle(Context mContext) {
		try {
			return mContext
					.getPackageManager()
					.getApplicationInfo(mContext.getPackageName(),
							PackageManager.GET_META_DATA)
					.loadLabel(mContext.getPackageManager()).toString();
		} catch (Exception e) {
			// Fixed title used when the label cannot be loaded.
			return "GMD GestureControl";
		}
	}

	public static Uri getBuyMarketUri(Context context) {
		return isSpenMode(context) ? Uri
				.parse("market://details?id=com.ralvaria.spencontrol") : Uri
				.parse("market://details?id=com.dalvodex.gesturecontrol");
	}

	/**
	 * Clears only fullVersion; registrationKey stays cached.
	 */
	public static void resetFullCheck() {
		fullVersion = null;
	}

	public static boolean isGalaxyNote1(Context context) {
		int width = PropertiesRepository.getInstance(context).getRotation0DisplayWidth(context);
		// The width comes from the stored rotation-0 display width; models starting with "GT-N5"
		// are excluded.
		return isSpenMode(context) && width == 800
				&& !Build.MODEL.startsWith("GT-N5");
	}
}
