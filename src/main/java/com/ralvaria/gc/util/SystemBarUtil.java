/*
 * Hides and shows the Android system bar by stopping or restarting the SystemUI process with root
 * or init-level shell commands. The method is chosen by device model, Android version and a
 * busybox setting. Toggle, hide and show all read the current state from isSystemBarVisible, which
 * combines the busybox flag, the shared hide thread and the stored preference. Hide and show share
 * one cooldown timestamp and are synchronized on the class, so rapid repeated calls are dropped.
 * After each change the background service icon and the settings status are refreshed, and where
 * SystemUI is killed a static wallpaper is captured first and written back on a background task.
 */
package com.ralvaria.gc.util;

import android.app.ActivityManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.ralvaria.gc.BackgroundService;
import com.ralvaria.gc.GestureControlSettingsActivity;
import com.ralvaria.gc.UIHandler;
import com.ralvaria.gclib.R;
import com.ralvaria.slf.SLF;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SystemBarUtil {

	/**
	 * Minimum gap in milliseconds between two accepted hide or show calls; lastTime is shared
	 * between them, so a show arriving 300 ms after a hide is ignored.
	 */
	private final static long COOLDOWN = 500;

	private static long lastTime = 0;

	/**
	 * Set once the busybox kill loop is launched and cleared after the lock-file removal runs in
	 * showSystemBar2; while it is set, isSystemBarVisible reports the bar as hidden.
	 */
	private static boolean hiddenWithBusybox;

	/**
	 * Matched exactly and case-sensitively against Build.MODEL; a match sends hide and show
	 * through hideSystemBar2 and showSystemBar2.
	 */
	private static final Set<String> LEGACY_MODEL = new HashSet<String>( Arrays.asList(
			"GT-I9300", "GT-I9305", "GT-N7100", "GT-N7105", "SGH-I317", "SGH-I747", "PadFone 2", "SGH-T889", "sgh-t989", "GT-P3100", "SPH-L710", "IM-A830S" ) );

	/**
	 * Returns the visibility after the call, as reported by showSystemBar or hideSystemBar.
	 */
	public synchronized static boolean toggleSystemBar( Context context, boolean showToasts ) {
		if ( !isSystemBarVisible( context ) ) {
			return showSystemBar( context, showToasts );
		} else {
			return hideSystemBar( context, showToasts );
		}
	}

	private static HideBarThread hideBarThread;

	/**
	 * Lazily creates one HideBarThread bound to the first context passed in; contexts passed on
	 * later calls are ignored.
	 */
	private synchronized static HideBarThread getHideThread( Context context ) {
		if ( hideBarThread == null ) {
			hideBarThread = new HideBarThread( context );
		}
		return hideBarThread;
	}

	/**
	 * Returns whether the bar is still visible. It returns true for the non-full version, and
	 * returns the unchanged state within the cooldown, when adb is disabled or when the bar is
	 * already hidden; otherwise it returns the result of the chosen hide path.
	 */
	public synchronized static boolean hideSystemBar( Context context, boolean showToasts ) {
        boolean visible;
        if (!VersionUtil.isFullVersion(context)) {
            UIHandler.showBuyAlert(context, R.string.alert_message_status_bar_lite);
            visible = true;
        } else {
		visible = isSystemBarVisible( context );

		long currentTime = System.currentTimeMillis();

		if ( ProcessUtil.isAdbEnabled(context) ) {
			if ( ( currentTime - lastTime > COOLDOWN ) && visible ) {
				lastTime = currentTime;
				// The preference is written before the hide commands run, so it reads as hidden
				// even if a command below throws and is only logged.
				PropertiesRepository.getInstance(context).setStatusBarVisible( context, false );

				if( showToasts ) {
					UIHandler.showToast(context, "\u9690\u85cf\u72b6\u6001\u680f" );
				}

				if (LEGACY_MODEL.contains(Build.MODEL)) {
					visible = hideSystemBar2(context, showToasts);
				} else {
					if (!VersionUtil.isIcs()) {
						try {

							RootAppUtil.RootContext rootCtx = RootAppUtil.getRootContext( context );
							Intent serviceIntent = new Intent();
							serviceIntent.setClassName( "com.android.systemui", "SystemUIService" );
							rootCtx.runCommand( "kill com.android.systemui" );

						} catch ( Exception e ) {
							SLF.e( "SystemBarUtil.hideSystemBar", e );
						}
					} else {
                        // A static wallpaper is captured before SystemUI goes away; with a live
                        // wallpaper getWallpaperInfo is non-null and nothing is captured.
                        WallpaperManager wm = (WallpaperManager) context.getSystemService(Context.WALLPAPER_SERVICE);
                        final Drawable wallpaper;
                        if (wm.getWallpaperInfo() == null) {
                            wallpaper = wm.getDrawable();
                        } else {
                            wallpaper = null;
                        }

                        Log.d("WPP", "kill");
                        ProcessUtil.execAsInit(context, "service call activity 42 s16 com.android.systemui");
                        Log.d("WPP", "after kill");

                        // restore the static wallpaper after SystemUI was killed
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                Log.d("WPP", "doInBackground start");

                                if(wallpaper != null) {
                                    try {
                                        Log.d("WPP", "before convert");
                                        Bitmap bm = convertToBitmap(wallpaper);

                                        // Up to five attempts, 100 ms apart: write the bitmap,
                                        // then compare its pixels with what WallpaperManager now
                                        // returns, stopping at the first match.
                                        for( int i=0; i<5; ++i) {
                                            Log.d( "WPP", "set " + i );
                                            wm.setBitmap( bm );
                                            Log.d( "WPP", "check " + i );
                                            if( bm.sameAs( convertToBitmap( wm.getDrawable() ) ) ) {
                                                Log.d("WPP", "done " + i);
                                                break;
                                            } else {
                                                Log.d("WPP", "bad, sleep " + i);
                                                Thread.sleep(100);
                                            }

                                        }
                                    } catch (Exception  e) {
                                        e.printStackTrace();

                                    }
                                }



                                Log.d("WPP", "doInBackground end");

                                return null;
                            }
                        }.execute();

					}

					// Only this non-legacy branch refreshes the icon and status here;
					// hideSystemBar2 does its own refresh.
					BackgroundService.updateIcon(context);
					GestureControlSettingsActivity.updateStatus(false);
                    visible = false;
				}

			}
		} else{
			SLF.v( "hideSystemBar ignored, adb disabled");
		}
        }

		return visible;
	}

	/**
	 * Always returns false, meaning hidden, whatever the commands did; it checks neither the
	 * cooldown nor the adb state itself.
	 */
	public synchronized static boolean hideSystemBar2( Context context, boolean showToasts ) {
		if ( !VersionUtil.isIcs() ) {
			try {

				RootAppUtil.RootContext rootCtx = RootAppUtil.getRootContext( context );
				Intent serviceIntent = new Intent();
				serviceIntent.setClassName( "com.android.systemui", "SystemUIService" );
				rootCtx.runCommand( "kill com.android.systemui" );

			} catch ( Exception e ) {
				SLF.e( "SystemBarUtil.hideSystemBar", e );
			}
		} else {

			boolean busybox = PropertiesRepository.getInstance(context).isUseBusyBox();

			// With busybox, a root shell loop kills SystemUI every second while the lock file
			// exists; showSystemBar2 deletes that file, which ends the loop, and the script then
			// restarts SystemUIService.
			if ( busybox ) {

				try {
					String wd = context.getFilesDir().getAbsolutePath() + "/";

					// keep killing SystemUI while the lock file exists, then restart it
					String command =
							"touch /sdcard/gmdbar-lock\n" +
									"while [ -f /sdcard/gmdbar-lock ]\n" +
									"do\n" +
									wd + "busybox killall com.android.systemui\n" +
									"sleep 1\n" +
									"done\n" +
									"LD_LIBRARY_PATH=/vendor/lib:/system/lib am startservice -n com.android.systemui/.SystemUIService\n";

					ProcessUtil.execAsStatusBarRoot( command );
					hiddenWithBusybox = true;
				} catch ( Exception e ) {
					SLF.e( "hide with busybox", e );
				}
			} else {


					// Starts the shared HideBarThread only when it is not already running, so
					// repeated hides do not stack threads.
					if ( !getHideThread( context ).isRunning()) {
						Thread hideThread = new Thread(getHideThread( context ));
						hideThread.start();
					}



			}

		}

		BackgroundService.updateIcon(context);
		GestureControlSettingsActivity.updateStatus(false);

		return false;
	}

    /**
     * A BitmapDrawable hands back its own bitmap. Any other drawable is drawn at its intrinsic
     * size onto a new ARGB_8888 bitmap. A drawable without an intrinsic size reports -1, so
     * createBitmap throws, and the callers' catch blocks absorb that.
     */
    private static Bitmap convertToBitmap(Drawable drawable){
        Bitmap bitmap;

        if(drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            return bitmapDrawable.getBitmap();
        }

        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

	/**
	 * Returns the visibility after the call. A call within the cooldown, or with the bar already
	 * visible, changes nothing and returns the current state. Unlike hideSystemBar, it does not
	 * check the full version or adb.
	 */
	public synchronized static boolean showSystemBar( Context context, boolean showToasts ) {

		long currentTime = System.currentTimeMillis();
		boolean visible = isSystemBarVisible( context );

		if ( ( currentTime - lastTime > COOLDOWN ) && !visible ) {

			lastTime = currentTime;
			PropertiesRepository.getInstance(context).setStatusBarVisible( context, true );

			if( showToasts ) {
				UIHandler.showToast(context, "\u663e\u793a\u72b6\u6001\u680f" );
			}

          if (LEGACY_MODEL.contains(Build.MODEL)) {
              visible = showSystemBar2( context, showToasts );
          } else {
                if ( !VersionUtil.isIcs() ) {
                    ProcessUtil.execAsInit( context, "am startservice -n com.android.systemui/.SystemUIService" );
                } else {
                    // On ICS and later the start command is issued twice: once from the app
                    // process and once through init with the library path set.
                    ProcessUtil.execAsApp( "am startservice -n com.android.systemui/.SystemUIService" );
                    ProcessUtil.execAsInit( context, "LD_LIBRARY_PATH=/vendor/lib:/system/lib am startservice -n com.android.systemui/.SystemUIService" );
                }

                BackgroundService.updateIcon(context);
                GestureControlSettingsActivity.updateStatus(true);
                visible = true;
          }
		}
		return visible;
	}

    /**
     * Always returns true. On ICS and later it removes the busybox lock file and asks the hide
     * thread to quit before restarting SystemUIService, so either hide method is undone.
     */
    public synchronized static boolean showSystemBar2( Context context, boolean showToasts ) {
        if ( !VersionUtil.isIcs() ) {
            ProcessUtil.execAsInit( context, "am startservice -n com.android.systemui/.SystemUIService" );
        } else {
            try {
                String command =
                        "rm /sdcard/gmdbar-lock\n";

                ProcessUtil.execAsInit( context, command );
                hiddenWithBusybox = false;
            } catch ( Exception e ) {
                SLF.e( "show with busybox", e );
            }

			// getHideThread also creates this object when isSystemBarVisible is called, so it is
			// usually non-null here.
			if ( hideBarThread != null ) {
				hideBarThread.quit();
			}
            ProcessUtil.execAsApp( "am startservice -n com.android.systemui/.SystemUIService" );
            ProcessUtil.execAsInit( context, "LD_LIBRARY_PATH=/vendor/lib:/system/lib am startservice -n com.android.systemui/.SystemUIService" );
        }

        BackgroundService.updateIcon(context);
        GestureControlSettingsActivity.updateStatus(true);
        return true;
    }

    public static boolean isSystemBarVisible( Context context ) {
		// Hidden when the busybox loop was started, or when the hide thread is running without a
		// pending quit; otherwise the stored preference decides. Calling this creates the hide
		// thread object if it does not exist yet.
		return !( hiddenWithBusybox ||  getHideThread(context).isRunning() && !getHideThread(context).getQuit() ) && PropertiesRepository.getInstance(context).isStatusBarVisible();
	}

    /**
     * A hidden bar is shown first, then the call waits 2 seconds before sending the root command.
     * showSystemBar still applies the cooldown, so within 500 ms of the last change the bar may
     * stay hidden. The bar is not hidden again afterwards, and the result is always true.
     */
    public static boolean recentAppsList(Context context) {
        boolean hiddenBar = !isSystemBarVisible(context);
        if (hiddenBar) {
            showSystemBar( context, false );
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        try {

            RootAppUtil.RootContext rootCtx = RootAppUtil.getRootContext( context );
            rootCtx.runCommand("recentapps");


        } catch ( Exception e ) {
            SLF.e( "Error SystemBarUtil.recentAppsList", e );
        }
        return true;
    }


    /**
     * Same pattern as recentAppsList, with mode appended to the root command.
     */
    public static boolean notificationPanel(Context context, int mode) {
        boolean hiddenBar = !isSystemBarVisible(context);
        if (hiddenBar) {
            showSystemBar( context, false );
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        try {
            RootAppUtil.RootContext rootContext = RootAppUtil.getRootContext( context );
            rootContext.runCommand("expandbar " + mode);

        } catch ( Exception e ) {
            SLF.e( "Error SystemBarUtil.notificationPanel", e );
        }
        return true;
    }

    /**
     * Scans the running services for SystemUIService and returns its pid, or -1 when it is not
     * found or the lookup throws.
     */
    private static int getSystemUiPid(Context context) {
        try {
            final ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
                if (services != null) {
                    Iterator<ActivityManager.RunningServiceInfo> iterator = services.iterator();
                    while (iterator.hasNext()) {
                        ActivityManager.RunningServiceInfo service = iterator.next();
                        final String serviceClassName = service.service.getClassName();
                        if ("com.android.systemui.SystemUIService".equals(serviceClassName)) {
                            return service.pid;
                        }
                    }
                }
            }
        } catch (Exception e) {
            SLF.e("Could not get status bar pid", e);

        }
        return -1;
    }

    /**
     * Sets the main-keys property through the root context (1 when hiding, 0 when showing) and
     * sends the display command with the default display id. It then kills SystemUI's process on a
     * background task and writes back a static wallpaper, and both hide and show run that same
     * kill.
     */
    public static void hideNavigationBar(Context context, boolean hide) {
        RootAppUtil.RootContext root = RootAppUtil.getRootContext(context);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (hide) {
            root.runCommand("sysprop qemu.hw.mainkeys 1");
        } else {
            root.runCommand("sysprop qemu.hw.mainkeys 0");
        }
        root.runCommand("fds " + display.getDisplayId() + " -1 -1");

        WallpaperManager wllm = (WallpaperManager) context.getSystemService(Context.WALLPAPER_SERVICE);
        final Drawable d;
        if (wllm.getWallpaperInfo() == null) {
            d = wllm.getDrawable();
        } else {
            d = null;
        }

        // The pid is looked up on the caller's thread, before the background task is queued.
        final int pid = getSystemUiPid(context);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // -1 means SystemUI was not found; "kill -1" as root would hit every process
                if (pid > 0) {
                    ProcessUtil.execAsInit(context, "kill " + pid);
                }

                Log.d( "WPP", "doInBackground start" );
                if(d != null) {
                    try {
                        Log.d( "WPP", "before convert" );
                        Bitmap bm = convertToBitmap(d);

                        // A single attempt here, unlike the five-attempt loop in hideSystemBar.
                        for( int i=0; i<1; ++i) {
                            Log.d( "WPP", "set " + i );
                            wllm.setBitmap( bm );
                            Log.d( "WPP", "check " + i );
                            if( bm.sameAs( convertToBitmap( wllm.getDrawable() ) ) ) {
                                Log.d( "WPP", "done " + i );
                                break;
                            } else {
                                Log.d( "WPP", "bad, sleep " + i );
                                Thread.sleep(100);
                            }

                        }
                    } catch (Exception  e) {
                        e.printStackTrace();

                    }
                }

                Log.d( "WPP", "doInBackground end" );

                return null;
            }
        }.execute();

    }

}
