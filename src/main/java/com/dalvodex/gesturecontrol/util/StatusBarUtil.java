/*
 * Keeps a tiny non-touchable system-alert overlay view in the top-right corner of the screen and
 * switches it on and off through messages handled on the main looper. The static hideBar and
 * toggleBar post messages to the single instance created by init, and handleMessage adds,
 * refreshes or removes the overlay, then stamps lastChangeTimeStamp. The locked and attached flags
 * and the shared static view carry the state from one message to the next. Before init has run,
 * both posting methods do nothing.
 */
package com.dalvodex.gesturecontrol.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class StatusBarUtil extends Handler {

    /**
     * Created once by init and null until then, so hideBar and toggleBar silently drop their
     * requests before init.
     */
    private static StatusBarUtil instance = null;

    /**
     * locked tracks whether the overlay should be shown; attached tracks whether it is currently
     * added to the WindowManager, so removeView is only called on a view that was added.
     */
    private boolean locked, attached;

    private static long lastChangeTimeStamp;

    private Context context;

    private static View rotationLockView;

    private StatusBarUtil( Looper looper ) {
        super( looper );
    }

    public void setContext( Context context ) {
        this.context = context;
    }

    @Override
    public void handleMessage( Message msg ) {

        int param = msg.arg1;

        boolean doLock = true;

        // A message with arg1 == 1 keeps the overlay attached; any other message flips the state:
        // an attached overlay is removed, otherwise a new one is added.
        if ( locked && param != 1 ) {
            doLock = false;
        }

        // The view is created lazily from the stored context and reused for every add and remove,
        // so setContext must have run before the first message.
        if ( rotationLockView == null ) {
            rotationLockView = new View( context );
        }

        WindowManager wm = (WindowManager) context.getSystemService( Context.WINDOW_SERVICE );

        if ( !doLock ) {
            if ( attached ) {
                wm.removeView( rotationLockView );
            }

            // force re-attach
            attached = false;
            locked = false;
        } else {
            // A 10 by 10 pixel transparent overlay that lets touches pass through, anchored to the
            // top-right corner.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams( WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSPARENT );

            params.gravity = Gravity.TOP | Gravity.RIGHT;
            params.height = 10;
            params.width = 10;

            // Already locked and arg1 == 1: only the layout is refreshed, so the same view is
            // never added twice.
            if ( locked ) {
                wm.updateViewLayout( rotationLockView, params );
            } else {
                wm.addView( rotationLockView, params );

                rotationLockView.setSystemUiVisibility( 1 );

                attached = true;
                locked = true;
            }
        }

        // Stamped after every message, removals included, and read back through
        // getLastChangeTimestamp.
        lastChangeTimeStamp = System.currentTimeMillis();
    }

    private static void initInternal( Context context ) {
        if ( instance == null ) {
            // Bound to the context's main looper, so handleMessage and every WindowManager call in
            // it run on the main thread whatever thread posts the message.
            instance = new StatusBarUtil( context.getMainLooper() );
            instance.setContext( context );

        }
    }

    public static void init( Context context ) {
        initInternal( context );
    }

    public static long getLastChangeTimestamp() {
        return lastChangeTimeStamp;
    }

    /**
     * arg1 = 1 asks to show or keep the overlay; messages are handled in the order they are sent.
     */
    public static synchronized void hideBar() {
        if ( instance != null ) {
            Message message = instance.obtainMessage();
            message.arg1 = 1;
            instance.sendMessage( message );
        }
    }

    public static void toggleBar() {
        if ( instance != null ) {
            Message message = instance.obtainMessage();
            // arg1 = 0 removes the overlay when it is shown and adds it when it is not.
            message.arg1 = 0;
            instance.sendMessage( message );
        }
    }


}
