package com.ralvaria.gc;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.ralvaria.slf.SLF;

import java.util.Arrays;

public class KeepAliveService extends Service {

    /**
     * A non-null intent marks the service as started; start() only calls startService while it is
     * null, so repeated calls start it once.
     */
    private static Intent intent = null;
    private static boolean stopService = false;

    static final String TAG = "GestureControl";
    private int startId;
    private volatile boolean destroyed;

    public static boolean start(Context context) {
        stopService = false;
        SLF.init(context);

        SLF.v("KeepAliveService start, intent=", intent);
        if (intent == null) {
            intent = new Intent(context, KeepAliveService.class);
            context.startService(intent);
        }
        return true;
    }

    public static void stop(Context context) {
        SLF.v("KeepAliveService stop, intent=", intent);
        SLF.v("KeepAliveService stop, stackTrace=", Arrays.asList(Thread.currentThread().getStackTrace()));
        if (intent != null) {
            // The flag is set before stopService so the wait loop in onCreate can end.
            stopService = true;
            context.stopService(intent);
            intent = null;
        }
    }

    public static void restart(Context context) {
        stop(context);
        start(context);
    }

    public static boolean isRunning() {
        return intent != null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Checks the stop flag once per second on its own thread, so the main thread stays free,
        // and ends after stop() has set the flag or this service has been destroyed.
        new Thread() {
            @Override
            public void run() {
                while (!stopService && !destroyed) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        destroyed = true;
    }
}
