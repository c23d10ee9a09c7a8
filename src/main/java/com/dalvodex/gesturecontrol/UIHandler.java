/*
 * Shows user feedback from a single Handler that runs on its own background looper thread: plain
 * and gesture toasts, app-switch icon toasts, alert activities, vibration, beeps and the input
 * method picker. Each static entry point creates the shared instance on first use, on a
 * HandlerThread named "UIHandler", then posts a Message. The message's what field selects the
 * action, and its obj, arg1 and arg2 fields carry the data; handleMessage dispatches on that
 * thread. One Toast object is reused by the text, gesture and app-cycle paths, which swap its
 * view, so a newer notification replaces the one on screen. Queued app-cycle messages are drawn
 * only if they carry the task most recently requested.
 */
package com.dalvodex.gesturecontrol;

import android.app.ActivityManager.RecentTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvodex.gesturecontrol.gesture.CustomGesture;
import com.dalvodex.gesturecontrol.gesture.GestureToastTypeEnum;
import com.dalvodex.gesturecontrol.launch.ApplicationCycleManager;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;
import com.dalvodex.gesturecontrol.util.VersionUtil;
import com.dalvodex.gesturecontrol.view.AlertActivity;
import com.dalvodex.gesturecontrol.view.IconResizer;

/**
 * Handler running on its own looper thread, used to display UI notifications.
 *
 * The main use cases:
 *  - Short notification message of type Toast
 *  - Notification of type Alert
 *  - Gesture notification - displays the name of the Gesture i.e. Toggle Wi-Fi On
 *  - Forcing the vibration of the phone
 *  - Playing the beep sound.
 */
public final class UIHandler extends Handler {

    /**
     * Message.what codes that handleMessage dispatches on; DISPLAY_IM_PICKER is private, so only
     * showIMPicker posts it.
     */
    public static final int DISPLAY_UI_TOAST = 0;
    public static final int DISPLAY_GESTURE_TOAST = 1;
    public static final int VIBRATE = 2;
    public static final int DISPLAY_APP_CYCLE = 3;
    public static final int DISPLAY_ALERT = 4;
    public static final int BEEP = 5;
    private static final int DISPLAY_IM_PICKER = 6;

    /**
     * Application context stored by setContext and used by every handler branch for services,
     * resources and the toast.
     */
    private Context context;
    /**
     * Used only for app-cycle icons and set to upscale; its multiplier is reset before each icon
     * because the current and neighbouring icons use different sizes.
     */
    private IconResizer resizer;
    /**
     * Used only for gesture toast icons; its multiplier is fixed once from the screen density in
     * showGesture.
     */
    private IconResizer gestureResizer;

    /**
     * Shared instance, created lazily by the static methods and never reset, so the context passed
     * on later calls is ignored.
     */
    private static UIHandler instance = null;
    /**
     * Latest task passed to the static showAppCycle; handleMessage compares queued messages
     * against it by reference.
     */
    private static RecentTaskInfo appCycleNotification = null;

    /**
     * Single toast shared by all visual message kinds; whichever path runs first creates it, and
     * later paths only replace its view and duration.
     */
    private Toast toast;
    /**
     * Default text view produced by Toast.makeText, cached so plain text messages can be shown
     * again after the toast's view was swapped for a custom layout.
     */
    private View textToastView;
    private View gestureToastView;
    private View appCycleToastView;
    /**
     * Created on the first audible beep and reused afterwards.
     */
    private ToneGenerator toneGenerator;

    /**
     * Private: instances are made only by the static methods, bound to a looper they have already
     * started.
     */
    private UIHandler(Looper aLooper) {
        super(aLooper);
    }

    /**
     * Keeps the application context rather than the caller's, so the long-lived handler holds no
     * Activity or Service.
     */
    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Runs on the HandlerThread; any exception in a branch is logged through SLF.e and that
     * message is dropped.
     */
    @Override
    public void handleMessage(Message msg) {
        try {
            if (msg.what == DISPLAY_UI_TOAST) {
                if (textToastView == null) {
                    // arg1 is the toast duration, LENGTH_SHORT or LENGTH_LONG, chosen by the
                    // caller.
                    Toast textToast = Toast.makeText(context, (String) msg.obj, msg.arg1);
                    textToastView = textToast.getView();

                    if (toast == null) {
                        toast = textToast;
                    }
                } else {
                    // Reuses the cached default view: the text goes into its android.R.id.message
                    // TextView, and the view is set back on the toast because a gesture or
                    // app-cycle toast may have replaced it.
                    TextView tv = (TextView) textToastView.findViewById(android.R.id.message);
                    tv.setText((String) msg.obj);

                    toast.setView(textToastView);
                    toast.setDuration(msg.arg1);
                }

                toast.show();
            } else if (msg.what == DISPLAY_GESTURE_TOAST) {
                // obj is either a CustomGesture, whose name is rendered with the toggle state the
                // caller put in arg2 (-1 when it has no launch), or a UIMessage.
                if (msg.obj instanceof CustomGesture) {
                    CustomGesture gesture = (CustomGesture) msg.obj;
                    Drawable icon = (gesture.getLaunch() != null) ? gesture.getLaunch().getIcon(context) : null;
                    showGesture(gesture.getNameWithState(context, msg.arg2), icon);
                } else if (msg.obj instanceof UIMessage) {
                    UIMessage uiMessage = (UIMessage) msg.obj;
                    Drawable icon = null;

                    // The drawable wins over the resource id; if neither resolves, the lookup
                    // throws, icon stays null and the toast shows text only.
                    try {
                        if (uiMessage.getIconDrawable() != null) {
                            icon = uiMessage.getIconDrawable();
                        } else {
                            icon = context.getResources().getDrawable(uiMessage.getIcon());
                        }
                    } catch (Exception e) {
                        // Nothing happens
                    }
                    showGesture(uiMessage.getMessage(), icon);
                }
            } else if (msg.what == VIBRATE) {
                // arg1 is the vibration length in milliseconds, as passed to vibrate.
                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(msg.arg1);
            } else if (msg.what == BEEP) {
                playSound(context);
            } else if (msg.what == UIHandler.DISPLAY_APP_CYCLE) {
                // Draws only when this message carries the same task object as the latest request,
                // so when the user cycles quickly the older queued messages are skipped.
                if (msg.obj == appCycleNotification) {
                    showAppCycle((RecentTaskInfo) msg.obj, msg.arg1);
                }
            } else if (msg.what == DISPLAY_ALERT) {
                // Alerts open AlertActivity; FLAG_ACTIVITY_NEW_TASK is required because the start
                // comes from the application context, not an Activity.
                Intent intent = new Intent(context, AlertActivity.class);
                intent.putExtra("message", (String) msg.obj);
                // The extra is true only for arg1 == 1, which showBuyAlert sets; showAlert sends
                // 0.
                intent.putExtra("buy", msg.arg1 == 1);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else if (msg.what == DISPLAY_IM_PICKER) {
                InputMethodManager ims  =
                        (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                ims.showInputMethodPicker();
            }
        } catch (Exception e) {
            SLF.e("handleMessage", e);
        }
    }

    /**
     * Fills the custom gesture layout with the text and an optional left icon, then shows it on
     * the shared toast for LENGTH_SHORT.
     */
    private void showGesture(String message, Drawable icon) {
        if (gestureToastView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            gestureToastView = inflater.inflate(R.layout.gesture_toast_layout, null);
        }

        // The multiplier is the reciprocal of the display density, for example 0.5 on a screen
        // with density 2.0.
        if (gestureResizer == null) {
            gestureResizer = new IconResizer(context);

            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            gestureResizer.setMultiplier( 1 / metrics.density );
        }

        TextView tv = (TextView) gestureToastView.findViewById(R.id.gestureMessage);
        tv.setText(message);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setCompoundDrawablePadding(5);

        // Any icon failure is swallowed so the text still shows; a null icon clears the drawable
        // left from the previous gesture.
        try {
            if (icon != null) {
                tv.setCompoundDrawablesWithIntrinsicBounds(gestureResizer.createIconThumbnail(icon), null, null, null);
            } else {
                tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        } catch (Exception e) {
        }
        tv.setBackgroundResource(R.drawable.gesture_toast_border);

        // When no toast exists yet, one is made with makeText, and its default view is kept as
        // textToastView so a later plain text message can reuse it.
        if (toast == null) {
            toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
            textToastView = toast.getView();
        }
        toast.setView(gestureToastView);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Stays silent when the music stream volume is 0; otherwise plays a proprietary beep on
     * STREAM_MUSIC at generator volume 50, and any failure is ignored.
     */
    private void playSound(Context context) {
        try {
            AudioManager mgr = (AudioManager) (context.getSystemService(Context.AUDIO_SERVICE));
            final int streamType = AudioManager.STREAM_MUSIC;
            if (mgr.getStreamVolume(streamType) == 0) {
                return;
            }

            if (toneGenerator == null) {
                toneGenerator = new ToneGenerator(streamType, 50);
            }
            final ToneGenerator g = toneGenerator;
            g.startTone(ToneGenerator.TONE_PROP_BEEP);
        } catch (Exception e) {
        }
    }

    /**
     * Fills three image slots, with the current app in the middle at multiplier 2 and its
     * neighbours at multiplier 1, then shows the layout on the shared toast.
     */
    public void showAppCycle(RecentTaskInfo current, int millis) {
        if (resizer == null) {
            resizer = new IconResizer(context);
            resizer.setUpscale(true);
        }

        if (appCycleToastView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            appCycleToastView = inflater.inflate(R.layout.app_cycle_toast, null);
        }

        // Neighbours come from ApplicationCycleManager, and the previous app is found relative to
        // the current task.
        RecentTaskInfo prev = ApplicationCycleManager.getPrevApp(context, current);
        RecentTaskInfo next = ApplicationCycleManager.getNextApp(context);

        // A user setting swaps the two side icons.
        if (PropertiesRepository.getInstance(context).getAppCycleInvertIconsOrder()) {
            RecentTaskInfo temp = next;
            next = prev;
            prev = temp;
        }

        // A missing task, package or component clears the slot instead of leaving the icon from
        // the previous display in the reused view.
        if (current != null) {
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo info = pm.getApplicationInfo(current.baseIntent.getComponent().getPackageName(),0);

                ImageView img = (ImageView) appCycleToastView.findViewById(R.id.appCurrent);
                resizer.setMultiplier(2f);
                img.setImageDrawable(resizer.createIconThumbnail(info.loadIcon(pm)));
            } catch (Exception e){
                ImageView img = (ImageView) appCycleToastView.findViewById(R.id.appCurrent);
                img.setImageDrawable(null);
            }
        }  else {
            ImageView img = (ImageView) appCycleToastView.findViewById(R.id.appCurrent);
            img.setImageDrawable(null);
        }

        if (prev != null) {
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo info = pm.getApplicationInfo(prev.baseIntent.getComponent().getPackageName(),0);

                ImageView img = (ImageView) appCycleToastView.findViewById(R.id.appPrev);
                resizer.setMultiplier(1f);
                img.setImageDrawable(resizer.createIconThumbnail(info.loadIcon(pm)));
            } catch (Exception e){
                ImageView img = (ImageView) appCycleToastView.findViewById(R.id.appPrev);
                img.setImageDrawable(null);
            }
        } else {
            ImageView img = (ImageView) appCycleToastView.findViewById(R.id.appPrev);
            img.setImageDrawable(null);
        }

        if (next != null) {
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo info = pm.getApplicationInfo(next.baseIntent.getComponent().getPackageName(),0);

                ImageView img = (ImageView) appCycleToastView.findViewById(R.id.appNext);
                resizer.setMultiplier(1f);
                img.setImageDrawable(resizer.createIconThumbnail(info.loadIcon(pm)));
            } catch (Exception e){
                ImageView img = (ImageView) appCycleToastView.findViewById(R.id.appNext);
                img.setImageDrawable(null);
            }
        } else {
            ImageView img = (ImageView) appCycleToastView.findViewById(R.id.appNext);
            img.setImageDrawable(null);
        }


        if (toast == null) {
            toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
            textToastView = toast.getView();
        }
        toast.setView(appCycleToastView);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * A short Toast notification.
     */
    public static void showToast(Context context, String message) {
        // Only this entry point returns early on a null context, and only before the instance
        // exists.
        if (instance == null) {
            if (context == null) return;

            // The thread is started before getLooper, which waits until the looper is ready.
            HandlerThread uiThread = new HandlerThread("UIHandler");
            uiThread.start();

            instance = new UIHandler(uiThread.getLooper());
            instance.setContext(context);
        }

        Message msg = instance.obtainMessage(DISPLAY_UI_TOAST, message);
        msg.arg1 = Toast.LENGTH_SHORT;

        instance.sendMessage(msg);
    }

    /**
     * Short notification for a Gesture.
     */
    public static void showGestureToast(Context context, CustomGesture gesture) {
        // The toggle state is read on the calling thread, before posting, and stays -1 when the
        // gesture has no launch.
        int toggleState = -1;
        if (gesture.getLaunch() != null) {
            toggleState = gesture.getLaunch().getToggleState(context);
        }

        // Gesture toasts show if the user enabled them, or always when the version check reports a
        // non-full version.
        if (PropertiesRepository.getInstance(context).getShowToastNotifications()
                || !VersionUtil.isFullVersion(context)) {
            if (instance == null) {
                HandlerThread uiThread = new HandlerThread("UIHandler");
                uiThread.start();

                instance = new UIHandler(uiThread.getLooper());
                instance.setContext(context);
            }

            // The WHITE_BLUE style uses the custom icon layout; any other style sends the gesture
            // name as a plain text toast.
            if (PropertiesRepository.getInstance(context).getGestureToastType() == GestureToastTypeEnum.WHITE_BLUE) {
                Message msg = instance.obtainMessage(DISPLAY_GESTURE_TOAST, gesture);
                msg.arg1 = Toast.LENGTH_SHORT;
                msg.arg2 = toggleState;

                instance.sendMessage(msg);
            } else {
                Message msg = instance.obtainMessage(DISPLAY_UI_TOAST, gesture.getNameWithState(context, toggleState));
                msg.arg1 = Toast.LENGTH_SHORT;

                instance.sendMessage(msg);
            }

        }
    }

    /**
     * Short Gesture notification message with an icon resource.
     */
    public static void showGestureToast(Context context, String message, int icon) {
        // Same rules as the CustomGesture overload, but the icon is a resource id that
        // handleMessage resolves later.
        if (PropertiesRepository.getInstance(context).getShowToastNotifications()
                || !VersionUtil.isFullVersion(context)) {
            if (instance == null) {
                HandlerThread uiThread = new HandlerThread("UIHandler");
                uiThread.start();

                instance = new UIHandler(uiThread.getLooper());
                instance.setContext(context);
            }

            if (PropertiesRepository.getInstance(context).getGestureToastType() == GestureToastTypeEnum.WHITE_BLUE) {
                // Built with the private resource-id constructor, so iconDrawable stays null and
                // handleMessage looks up the id.
                Message msg = instance.obtainMessage(DISPLAY_GESTURE_TOAST, new UIMessage(message, icon));
                msg.arg1 = Toast.LENGTH_SHORT;

                instance.sendMessage(msg);
            } else {
                Message msg = instance.obtainMessage(DISPLAY_UI_TOAST, message);
                msg.arg1 = Toast.LENGTH_SHORT;

                instance.sendMessage(msg);
            }
        }
    }

    /**
     * Short Gesture notification message with an icon drawable.
     */
    public static void showGestureToast(Context context, String message, Drawable icon) {
        // Same rules again, with an already loaded drawable that handleMessage uses as is.
        if (PropertiesRepository.getInstance(context).getShowToastNotifications()
                || !VersionUtil.isFullVersion(context)) {
            if (instance == null) {
                HandlerThread uiThread = new HandlerThread("UIHandler");
                uiThread.start();

                instance = new UIHandler(uiThread.getLooper());
                instance.setContext(context);
            }

            if (PropertiesRepository.getInstance(context).getGestureToastType() == GestureToastTypeEnum.WHITE_BLUE) {
                Message msg = instance.obtainMessage(DISPLAY_GESTURE_TOAST, new UIMessage(message, icon));
                msg.arg1 = Toast.LENGTH_SHORT;

                instance.sendMessage(msg);
            } else {
                Message msg = instance.obtainMessage(DISPLAY_UI_TOAST, message);
                msg.arg1 = Toast.LENGTH_SHORT;

                instance.sendMessage(msg);
            }
        }
    }

    /**
     * A long Toast Notification message.
     */
    public static void showLongToast(Context context, String message) {
        // The same text path as showToast, with LENGTH_LONG as the duration.
        if (instance == null) {
            HandlerThread uiThread = new HandlerThread("UIHandler");
            uiThread.start();

            instance = new UIHandler(uiThread.getLooper());
            instance.setContext(context);
        }

        Message msg = instance.obtainMessage(DISPLAY_UI_TOAST, message);
        msg.arg1 = Toast.LENGTH_LONG;

        instance.sendMessage(msg);
    }

    /**
     * Alert message.
     */
    public static void showAlert(Context context, String message) {
        if (instance == null) {
            HandlerThread uiThread = new HandlerThread("UIHandler");
            uiThread.start();

            instance = new UIHandler(uiThread.getLooper());
            instance.setContext(context);
        }

        // arg1 0 makes the alert's "buy" extra false.
        Message msg = instance.obtainMessage(DISPLAY_ALERT, message);
        msg.arg1 = 0;

        instance.sendMessage(msg);
    }

    /**
     * Show Alert message with the option to buy the full version.
     */
    public static void showBuyAlert(Context context, String message) {
        if (instance == null) {
            HandlerThread uiThread = new HandlerThread("UIHandler");
            uiThread.start();

            instance = new UIHandler(uiThread.getLooper());
            instance.setContext(context);
        }

        // arg1 1 makes the alert's "buy" extra true.
        Message msg = instance.obtainMessage(DISPLAY_ALERT, message);
        msg.arg1 = 1;

        instance.sendMessage(msg);
    }

    /**
     * Vibrate the phone.
     */
    public static void vibrate(Context context, int time) {
        if (instance == null) {
            HandlerThread uiThread = new HandlerThread("UIHandler");
            uiThread.start();

            instance = new UIHandler(uiThread.getLooper());
            instance.setContext(context);
        }

        // The duration travels in arg1, and handleMessage passes it straight to Vibrator.vibrate.
        Message msg = instance.obtainMessage(VIBRATE);
        msg.arg1 = time;

        instance.sendMessage(msg);
    }

    /**
     * Play the beep sound.
     */
    public static void beep(Context context, int time) {
        if (instance == null) {
            HandlerThread uiThread = new HandlerThread("UIHandler");
            uiThread.start();

            instance = new UIHandler(uiThread.getLooper());
            instance.setContext(context);
        }

        Message msg = instance.obtainMessage(BEEP);
        msg.arg1 = time;

        instance.sendMessage(msg);
    }

    /**
     * Does nothing unless the display-icons setting is on; the task is recorded before posting so
     * handleMessage can tell which queued message is the latest.
     */
    public static void showAppCycle(Context context, RecentTaskInfo currentApp) {
        if (PropertiesRepository.getInstance(context).getDisplayAppCycleIcons()) {
            appCycleNotification = currentApp;

            if (instance == null) {
                HandlerThread uiThread = new HandlerThread("UIHandler");
                uiThread.start();

                instance = new UIHandler(uiThread.getLooper());
                instance.setContext(context);
            }

            Message msg = instance.obtainMessage(UIHandler.DISPLAY_APP_CYCLE, currentApp);
            // The cast keeps only the low 32 bits of the millisecond clock, so the value can wrap
            // to negative.
            msg.arg1 = (int)System.currentTimeMillis();
            instance.sendMessage(msg);
        }
    }

    /**
     * Payload for gesture toasts that carries text plus either an icon resource id or a drawable;
     * each constructor sets only one of them.
     */
    public static class UIMessage {
        private String message;
        private int icon;
        private Drawable iconDrawable;

        /**
         * Private, so only this class can build messages from a resource id.
         */
        private UIMessage(String message, int icon) {
            this.message = message;
            this.icon = icon;
        }

        public UIMessage(String message, Drawable iconDrawable) {
            this.message = message;
            this.iconDrawable = iconDrawable;
        }

        public String getMessage() {
            return message;
        }

        public int getIcon() {
            return icon;
        }

        public Drawable getIconDrawable() {
            return iconDrawable;
        }
    }

    /**
     * Posts a request to open the system input method picker from the handler thread.
     */
    public static void showIMPicker(Context context) {
        if (instance == null) {
            HandlerThread uiThread = new HandlerThread("UIHandler");
            uiThread.start();

            instance = new UIHandler(uiThread.getLooper());
            instance.setContext(context);
        }

        Message msg = instance.obtainMessage(DISPLAY_IM_PICKER);
        instance.sendMessage(msg);
    }
}
