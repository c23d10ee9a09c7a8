/*
 * Runs the gesture service in the foreground: it starts a MotionEventHandler and a
 * GlobalTouchObserverThread wired to it as listener, registers a screen on/off/unlock receiver and
 * starts the BlacklistManager. The static intent field is the shared running flag: start()
 * launches the service only while it is null, onStartCommand sets it and onDestroy clears it.
 * restart() relies on onDestroy counting down stopLatch before it calls start() again.
 * getNotification() builds the ongoing notification, and updateIcon() reposts it under the same id
 * 1 used by startForeground.
 */
package com.dalvodex.gesturecontrol;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.dalvodex.gesturecontrol.blacklist.BlacklistManager;
import com.dalvodex.gesturecontrol.overlay.PathViewManager;
import com.dalvodex.gesturecontrol.setup.RootAvailableTask;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;
import com.dalvodex.gesturecontrol.util.SystemBarUtil;
import com.dalvodex.gesturecontrol.util.VersionUtil;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class BackgroundService extends Service
{
	static final String TAG = "GestureControl";

	/**
	 * Non-null means the service counts as running; isRunning() reads it, and both start() and
	 * stop() branch on it.
	 */
	private static Intent intent = null;
	private GlobalTouchObserverThread touchObserverThread;
	private int startId;
	private ScreenOffReceiver screenReceiver;
	private MotionEventHandler motionEventHandler;
	/**
	 * Created only by restart(); onDestroy counts it down so the waiting restart thread can
	 * proceed.
	 */
	private static CountDownLatch stopLatch;

	/**
	 * Clears the pause flag and sets autostart only on a real start; calls made while intent is
	 * still set do nothing and still return true.
	 */
	public static boolean start(Context context)
	{
		SLF.init(context);
		SLF.v("BackgroundService start, intent=", intent);
		if (BackgroundService.intent == null) {
			PropertiesRepository.getInstance(context).setPauseGestures(context, false);
			PropertiesRepository.getInstance(context).setAutostart(context, true);
			BackgroundService.intent = new Intent(context, BackgroundService.class);
			context.startService(BackgroundService.intent);
		}
		return true;
	}

	/**
	 * Leaves intent set; it is cleared only once onDestroy runs.
	 */
	public static void stop(Context context)
	{
		SLF.v("BackgroundService stop, intent=", intent);
		SLF.v("BackgroundService stop, stackTrace=", Arrays.asList(Thread.currentThread().getStackTrace()));
		if (BackgroundService.intent != null) {
			context.stopService(BackgroundService.intent);
		}
	}

	public static void restart(final Context context)
	{
	    // The latch is created before stop() so that the countDown in onDestroy cannot happen
	    // before it exists.
	    stopLatch = new CountDownLatch(1);
	    stop(context);
	    new Thread() {
	        public void run() {
	            try {
	                // The wait gives up after 10 s, and an interrupt is ignored, so start() is
	                // always called. If the service was not running, stop() does nothing and this
	                // waits the full 10 s.
	                stopLatch.await(10000, TimeUnit.MILLISECONDS);
	            } catch (InterruptedException e) {
	            }
	            start(context);
	        }
	    }.start();
	}

	public static boolean isRunning()
	{
		return BackgroundService.intent != null;
	}

	@Override
	public void onCreate()
	{
		SLF.init(this);
		SLF.v("BackgroundService onCreate");
		Notification note = getNotification(this);
		// Id 1 matches updateIcon(), so later notify calls replace this foreground notification.
		startForeground(1, note);
	}

	public static Notification getNotification(Context context) {
		Intent intent = new Intent(context, GestureControlSettingsActivity.class);
		intent.putExtra(context.getPackageName() + ".notifyId", 1);
		PendingIntent pintent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		CharSequence title = VersionUtil.isSpenMode(context) ?
				context.getResources().getText(R.string.app_spen_name) :
					VersionUtil.isFullVersion(context) ?
							context.getResources().getText(R.string.app_name) :
								context.getResources().getText(R.string.app_name) + " Lite";
		Notification.Builder notificationBuilder = new Notification.Builder(context)
        .setContentTitle(title).setOngoing(true).setContentIntent(pintent);
		boolean gesture = PropertiesRepository.getInstance(context).getPauseGestures();
		boolean noTouch = PropertiesRepository.getInstance(context).isDisableTouchInput();
		// In low-profile mode no small icon is set at all.
		if (!PropertiesRepository.getInstance(context).isRunInLowProfile())
		{
			// Icon priority: paused, then touch input disabled, then an app icon shown only for
			// non-full, S Pen trial or when the service-icon preference is on.
			if (gesture) {
				notificationBuilder.setSmallIcon(R.drawable.ic_pause);
			}
			else
			if (noTouch)
			{
				notificationBuilder.setSmallIcon(R.drawable.ic_no_touch);
			}
			else
			if (!VersionUtil.isFullVersion(context) || VersionUtil.isSpenTrialVersion(context) || PropertiesRepository.getInstance(context).getServiceIcon())
			{
				if (VersionUtil.isSpenMode(context))
				{
					if (VersionUtil.isSpenLitePackage(context)) {
						// In the S Pen lite package, a non-trial build gets the beta icon and a
						// trial build gets the lite icon.
						notificationBuilder.setSmallIcon( !VersionUtil.isSpenTrialVersion(context) ?
								R.drawable.ic_spen_launcher_beta :
									R.drawable.ic_spen_launcher_lite);
					} else {
						notificationBuilder.setSmallIcon(R.drawable.ic_spen_launcher2);
					}
				}
				else
				{
					if (VersionUtil.isFullVersion(context))
					{
						notificationBuilder.setSmallIcon(R.drawable.ic_launcher_gray);
					}
					else
					{
						notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
					}
				}
			}
		}
		Notification notification = notificationBuilder.getNotification();
		return notification;
	}

	public static void updateIcon(Context context) {
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		nm.notify(1, getNotification(context));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (VersionUtil.isSpenMode(this)) {
			PathViewManager.setContext(this);
		}

		SLF.v("BackgroundService onStartCommand");

		// The system passes a null intent when it recreates this sticky service, so a fresh one is
		// substituted.
		if (intent == null) {
			intent = new Intent(this, BackgroundService.class);
		}
		BackgroundService.intent = intent;
		this.startId = startId;

		// onStartCommand can run many times per instance; the old receiver is unregistered first
		// so only one stays registered.
		if (screenReceiver!=null) {
			unregisterReceiver(screenReceiver);
		}
		screenReceiver = new ScreenOffReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(screenReceiver, intentFilter);

		// Handler and observer are created once per service instance; later start commands reuse
		// them.
		if (motionEventHandler == null) {
			motionEventHandler = new MotionEventHandler(BackgroundService.this);
			motionEventHandler.start();
		}

		//Check if rooted
		new RootAvailableTask(this, false, null).execute();

		if (touchObserverThread == null) {
			touchObserverThread = new GlobalTouchObserverThread(this);
			// The listener must be set before start(), because run() passes it to the parser
			// factory.
			touchObserverThread.setListener(motionEventHandler);
			touchObserverThread.start();
		}

		BlacklistManager.getInstance().start(this);

		if (Build.VERSION.SDK_INT >= 18)
		{
			// On a command without the extra, the flag is set on the same intent and it is sent
			// again, so a second onStartCommand follows; the flag now set also makes the next
			// block call updateIcon at once.
			if (!intent.getBooleanExtra("UPDATE_NOTIFICATION", false))
			{
				intent.putExtra("UPDATE_NOTIFICATION", true);
				startService(intent);
			}
		}

		// выставить иконку либо запланировать выставление иконки на более поздний момент
		if (Build.VERSION.SDK_INT >= 18)
		{
			if (intent.getBooleanExtra("UPDATE_NOTIFICATION", false))
			{
				updateIcon(this);
			} else {
				intent.putExtra("UPDATE_NOTIFICATION", true);
				startService(intent);
			}
		}

		// START_STICKY asks the system to recreate the service after it is killed, with the null
		// intent handled above.
		return Service.START_STICKY;
	}

	@Override
	//實作abstract方法
	public IBinder onBind(Intent intent)
	{
		Log.v(TAG, "onBind");
		// Binding is not supported; the service is used only through start and stop.
		return null;
	}

	@Override
	public void onDestroy()
	{
		Log.v(TAG, "onDestroy");
		if (VersionUtil.isSpenMode(this)) {
			PathViewManager.shutdown();
		}

		SystemBarUtil.showSystemBar(BackgroundService.this, false);

		// Both threads are told to quit, then each is joined for at most 1 s; interrupts are
		// ignored, so destruction goes on even if a thread is still alive.
		touchObserverThread.quit();
		motionEventHandler.quit();

		try {
			touchObserverThread.join(1000);
		} catch (InterruptedException e) {

		}

		try {
			motionEventHandler.join(1000);
		} catch (InterruptedException e) {

		}

		unregisterReceiver(screenReceiver);
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(TAG, 1);
		// Clearing the flag before the countdown lets a restart thread's start() call go through.
		intent = null;
		if (stopLatch!=null) {
			stopLatch.countDown();
		}

		BlacklistManager.getInstance().stop();
	}
}
