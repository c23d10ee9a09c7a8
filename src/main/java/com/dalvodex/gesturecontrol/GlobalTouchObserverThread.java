/*
 * Worker thread that reads a native event binary's output through ShellInputStream and turns it
 * into touch callbacks. Each cycle first lets TouchParserFactory read the device listing until it
 * detects a parser, then writes a second command to the same shell that streams the detected
 * multitouch device, and hands the data to that parser, which reports to the listener. An EOF once
 * streaming ends the cycle and the outer loop opens a new stream; repeated failures to open or
 * detect end the loop. setListener must be called before start(), and on exit the thread also
 * stops BackgroundService.
 */
package com.dalvodex.gesturecontrol;

import android.content.Context;
import android.view.View;

import com.dalvodex.gesturecontrol.parser.AbstractEventParser;
import com.dalvodex.gesturecontrol.parser.TouchParserContext;
import com.dalvodex.gesturecontrol.parser.TouchParserFactory;
import com.dalvodex.gesturecontrol.setup.SetupTask;
import com.dalvodex.gesturecontrol.util.ProcessUtil;
import com.dalvodex.gesturecontrol.util.SystemBarUtil;
import com.dalvodex.gesturecontrol.util.VersionUtil;
import com.dalvodex.gesturecontrol.util.Watchdog;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

public class GlobalTouchObserverThread extends Thread {
	/**
	 * Volatile because quit() sets it from another thread while run() polls it.
	 */
	private volatile boolean quit = false;
	private final Context context;
	private View.OnTouchListener listener = null;

	public GlobalTouchObserverThread(Context context) {
		this.context = context.getApplicationContext();
	}

	public boolean isRunning() {
		return !quit;
	}

	/**
	 * Killing the shell makes blocked reads end, so the loop can see the flag; the join waits at
	 * most 100 ms per call and repeats only when interrupted.
	 */
	public void quit() {
		SLF.v("quitObserving");
		quit = true;
		ShellInputStream.kill(context);
		boolean retry = true;
		while (retry) {
			try {
				join(100);
				retry = false;
			} catch (InterruptedException e) {
			}
		}
	}

	public void setListener(View.OnTouchListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		quit = false;
		Watchdog.clear();
		Watchdog.append("Event thread started");

		if (!VersionUtil.isFullVersion(context) || VersionUtil.isRegisteredWithKey(context)) {
			VersionUtil.checkRegistration(context);
		}

		TouchParserFactory parserFactory = new TouchParserFactory(context, listener);
		AbstractEventParser parser = null;
		ShellInputStream eventStream = null;

		SLF.v("Started GlobalTouchObserverThread run.");
		// rootCycle counts failed stream opens across cycles; listDevicesCycle counts EOFs before
		// any parser is detected.
		int rootCycle = 0;
		boolean adbStatusLog = false;
		int listDevicesCycle = 0;
		String gmdgetevents = context.getFilesDir().getAbsolutePath() + "/gmdgetevent";
		try {
			loop: while (!quit) {
				// While adb is disabled the thread only polls once a second, logging this state
				// once.
				if (ProcessUtil.isAdbEnabled(context)) {
					SetupTask setup = new SetupTask(context, false);
					// Setup runs synchronously on this thread before each cycle.
					setup.doInBackground();
					SLF.v("Started GlobalTouchObserverThread cycle.");
					eventStream = null;
					boolean streamStarted = false;
					try {
						try {
							// Any leftover shell is killed so only one stream is read at a time.
							ShellInputStream.kill(context);
							eventStream = new ShellInputStream(gmdgetevents+" -S");
							eventStream.start();
						} catch (IOException e) {
							SLF.e("Could not open NativeEventStream", e);
							Thread.sleep(200);
							rootCycle++;
							// After 100 failed opens, each followed by a 200 ms sleep, the user is
							// notified, the service is stopped and the loop ends.
							if (rootCycle >= 100) {
								UIHandler.showLongToast(context, "无法获得 ROOT 权限\n手势控制服务已停止");
								BackgroundService.stop(context);
								break loop;
							}
							continue;
						}
						TouchParserContext.reset();
						DataInputStream in = new DataInputStream(eventStream);
						while (!quit) {
							try {
								// Two phases: device detection until a parser exists, then event
								// parsing with it.
								if (streamStarted) {
									parser.parse(in);
								} else {
									if (parserFactory.parseDevice(in)) {
										parser = parserFactory.getDetectedParser();
									}
									if (!streamStarted && parser != null) {
										streamStarted = true;
										TouchParserContext.setFinishedListingDevices(true);
										eventStream.writeCommand(gmdgetevents+" " + TouchParserContext.getDetectedMultitouchDeviceFile());
									}
								}
							} catch (EOFException e) {
								// Once events are streaming, EOF ends this cycle so the
								// stream is started again.
								if (streamStarted) {
									break;
								}
								if (parser != null) {
									quit = true;
								} else if (listDevicesCycle >= 10) {
									TouchParserContext.setFinishedListingDevices(true);
									UIHandler.showAlert(context, context.getString(VersionUtil.isSpenMode(context) ? R.string.unsuported_device_spen : R.string.unsuported_device));
									quit = true;
								} else {
									listDevicesCycle++;
									ShellInputStream.kill(context);
									eventStream = null;
									Thread.sleep(500);
								}
								break;
							} catch (NumberFormatException e) {
								SLF.e("GlobalTouchObserver", e);
							} catch (ArrayIndexOutOfBoundsException e) {
								SLF.e("GlobalTouchObserver", e);
							}
						}
					} catch (Throwable e) {
						SLF.e("GlobalTouchObserver", e);
						continue;
					} finally {
						if (eventStream != null) {
							ShellInputStream.kill(context);
						}
						// The parser is shut down and cleared each cycle, so the next cycle
						// detects a device afresh.
						if (parser != null) {
							parser.shutdown(context);
							parser = null;
						}
						SLF.v("Cycle finished.");
					}
				} else {
					if (!adbStatusLog) {
						SLF.v("GlobalTouchObserverThread sleeping, adb disabled.");
						adbStatusLog = true;
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		} finally {
			// The system bar is restored even when the loop exits with an exception.
			SystemBarUtil.showSystemBar(context, false);
		}
		SLF.v("Quit thread. flag=", quit);
		// Stopping the service here covers exits decided inside this thread, such as no root
		// access or an unsupported device.
		BackgroundService.stop(context);
		ProcessUtil.destroy(context);
		Watchdog.append("Event thread stopped.");
	}
}
