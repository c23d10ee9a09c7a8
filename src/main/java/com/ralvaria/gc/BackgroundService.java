package com.ralvaria.gc;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.ralvaria.gc.blacklist.BlacklistManager;
import com.ralvaria.gc.overlay.PathViewManager;
import com.ralvaria.gc.service.NotificationPriorityEnum;
import com.ralvaria.gc.setup.RootAvailableTask;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.util.SystemBarUtil;
import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.gc.view.GestureActivity;
import com.ralvaria.gclib.R;
import com.ralvaria.slf.SLF;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Foreground service that owns the touch observer thread, the motion event handler and the screen
 * receiver. The static running flag is true from onCreate until onDestroy and decides whether
 * start and stop do anything.
 */
public class BackgroundService extends Service {
    static final String TAG = "GestureControl";
    private static boolean running = false;
    private static CountDownLatch stopLatch;
    private GlobalTouchObserverThread touchObserverThread;
    private MotionEventHandler motionEventHandler;
    private ScreenOffReceiver screenReceiver;
    private int startId;
    private final Handler handler = new Handler();

    public static boolean start(final Context context) {
        SLF.init(context);
        SLF.v("BackgroundService start, running=", running);

        if (!running) {
            // Starting always clears the gesture pause and turns autostart on, but only when the
            // service isn't already running.
            PropertiesRepository.getInstance(context).setPauseGestures(context, false);
            PropertiesRepository.getInstance(context).setAutostart(context, true);
            final Intent intent = new Intent(context, BackgroundService.class);
            context.startService(intent);
        }
        return true;
    }

    public static void stop(final Context context) {
        SLF.v("BackgroundService stop, running=", running);
        SLF.v("BackgroundService stop, stackTrace=", Arrays.asList(Thread.currentThread().getStackTrace()));
        if (running) {
            final Intent intent = new Intent(context, BackgroundService.class);
            context.stopService(intent);
        }
    }

    public static void restart(final Context context) {
        // The latch is created before stop so that onDestroy can count it down. If the service
        // wasn't running, nothing counts it down and the waiter sits out the full 10 s.
        stopLatch = new CountDownLatch(1);
        stop(context);

        new Thread() {
            @Override
            public void run() {
                try {
                    // Start runs whether the latch was released, the wait timed out or the thread
                    // was interrupted.
                    stopLatch.await(10000, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    //nop
                }
                BackgroundService.start(context);
            }
        }.start();
    }

    public static boolean isRunning() {
        return running;
    }

    @Override
    public void onCreate() {
        SLF.init(this);

        SLF.v("BackgroundService onCreate");

        // Set here as well as in onStartCommand so that start calls made before onStartCommand
        // runs don't launch a second start.
        running = true;

        Notification notification = getNotification(this);
        // Id 1 is the same id updateIcon posts with, so later updates replace this notification.
        startForeground(1, notification);
    }

    @SuppressWarnings("deprecation")
    public static Notification getNotification(Context context) {
        Intent notificationIntent;
        notificationIntent = new Intent(context, GestureActivity.class);
        notificationIntent.putExtra(context.getPackageName() + ".notifyId", 1);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final PendingIntent pi = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        final Notification notification;
        final CharSequence title;
        if (VersionUtil.isSpenMode(context)) {
            title = context.getResources().getText(R.string.app_spen_name);
        } else if (VersionUtil.isFullVersion(context)) {
            title = context.getResources().getText(R.string.app_name);
        } else {
            title = context.getResources().getText(R.string.app_name) + " Lite";
        }
        final Notification.Builder notificationBuilder = new Notification.Builder(context).setContentTitle(title)
                .setOngoing(true).setContentIntent(pi);

        // Icon order is paused first, then touch disabled, then the normal icon. The normal icon
        // is set only when the screen isn't locked and the priority setting isn't OFF.
        final boolean pausedGestures =
                PropertiesRepository.getInstance(context).getPauseGestures();
        final boolean touchDisabled =
                PropertiesRepository.getInstance(context).isDisableTouchInput();

        final PropertiesRepository prop = PropertiesRepository
                .getInstance(context);
        if (VersionUtil.isLollipop()) {
            notificationBuilder.setPriority(Notification.PRIORITY_DEFAULT);
            notificationBuilder.setCategory(Notification.CATEGORY_SERVICE);
        }
        if (!prop.isRunInLowProfile()) {
            if (pausedGestures) {
                notificationBuilder.setSmallIcon(R.drawable.ic_pause_gesture_white_48dp);
            } else if (touchDisabled) {
                notificationBuilder.setSmallIcon(R.drawable.ic_screen_lock_portrait_white_48dp);
            } else {
                if (!prop.isScreenLocked() && prop.getServiceNotificationPriority() != NotificationPriorityEnum.OFF) {
                    // MIN replaces the DEFAULT priority set above, and only on Lollipop and later.
                    if (VersionUtil.isLollipop() && prop.getServiceNotificationPriority() == NotificationPriorityEnum.MIN) {
                        notificationBuilder.setPriority(Notification.PRIORITY_MIN);
                    }
                    if (VersionUtil.isSpenMode(context)) {
                        notificationBuilder.setSmallIcon(R.drawable.ic_spen_notification);
                    } else {
                        notificationBuilder.setSmallIcon(R.drawable.ic_gesture_white_48dp);
                    }
                }
            }
        }
        if (VersionUtil.isLollipop()) {
            notificationBuilder.setVisibility(Notification.VISIBILITY_SECRET);
        }

        notification = notificationBuilder.getNotification();
        return notification;
    }

    /**
     * Reposts under id 1 so the current settings are reflected in the foreground notification.
     */
    public static void updateIcon(final Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        nm.notify(1, getNotification(context));
    }

    @Override
    @Deprecated
    public void onStart(final Intent intent, final int startId) {
        super.onStart(intent, startId);

        SLF.v("BackgroundService onStart");
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        SLF.v("BackgroundService onStartCommand 0");

        // An intent flagged UPDATE_NOTIFICATION only refreshes the notification and skips all of
        // the setup below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && intent != null && intent.getBooleanExtra("UPDATE_NOTIFICATION", false)) {
            updateIcon(this);
        } else {
            if (VersionUtil.isSpenMode(this)) {
                PathViewManager.setContext(this);
            }

            SLF.v("BackgroundService onStartCommand");

            running = true;
            this.startId = startId;

            // onStartCommand can run several times on one instance, so the previous receiver is
            // dropped before a new one is registered.
            if (screenReceiver != null) {
                unregisterReceiver(screenReceiver);
            }
            screenReceiver = new ScreenOffReceiver();

            final IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_USER_PRESENT);

            registerReceiver(screenReceiver, filter);

            motionEventHandler = new MotionEventHandler(this);
            motionEventHandler.start();

            new RootAvailableTask(this, false, null).execute();

            touchObserverThread = new GlobalTouchObserverThread(this);
            touchObserverThread.setListener(motionEventHandler);
            touchObserverThread.start();

            BlacklistManager.getInstance().start(this);

            // Re-deliver the intent once to refresh the notification icon
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && intent != null && !intent.getBooleanExtra("UPDATE_NOTIFICATION", false)) {
                intent.putExtra("UPDATE_NOTIFICATION", true);

                // The re-sent intent now carries the flag, so it takes the refresh branch and is
                // not re-sent again. It is sent 2 s later from the main looper, which stays free.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startService(intent);
                    }
                }, 2000);
            }

            SLF.v("BackgroundService onStartCommand done.");
        }

        // After the system kills the service it is recreated with a null intent, which takes the
        // full setup branch.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        Log.v(TAG, "onBind");
        return null;
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "onDestroy");

        if (VersionUtil.isSpenMode(this)) {
            PathViewManager.shutdown();
        }

        SystemBarUtil.showSystemBar(this, false);
        // A refresh still waiting would start the stopped service again.
        handler.removeCallbacksAndMessages(null);

        // Each teardown step swallows its own exceptions so that a failing step doesn't keep the
        // later ones from running. Each join waits at most 1 s.
        try {
            GlobalTouchObserverThread.quit(this);
            touchObserverThread.join(1000); // shouldn't take this long
        } catch (final Exception e) {
        }

        try {
            motionEventHandler.quit();
            motionEventHandler.join(1000); // shouldn't take this long
        } catch (final Exception e) {
        }

        if (screenReceiver != null) {
            try {
                unregisterReceiver(screenReceiver);
            } catch (Exception e) {

            }
        }

        final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(TAG, 1);

        running = false;
        // running is cleared before the latch is released, so the restart thread sees the service
        // as stopped when it calls start.
        if (stopLatch != null) {
            stopLatch.countDown();
        }

        BlacklistManager.getInstance().stop();
    }
}
