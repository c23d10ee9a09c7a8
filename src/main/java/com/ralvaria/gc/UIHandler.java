/*
 * Queues toasts, vibration, beeps, alert screens and the input-method picker onto one background
 * HandlerThread, so callers on any thread only post a Message. Every static entry point creates
 * the singleton handler on first use, storing the application context, then sends a Message whose
 * what code picks the branch in handleMessage and whose arg1, arg2 and obj carry duration, toggle
 * state, payload or resource ids. One Toast object is shared by the plain text, gesture and
 * app-cycle displays, each swapping its own view into it before show(). The inflated views, icon
 * resizers and tone generator are created lazily on the handler thread and then reused.
 */
package com.ralvaria.gc;

import android.app.ActivityManager.RecentTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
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

import com.ralvaria.gc.gesture.CustomGesture;
import com.ralvaria.gc.gesture.GestureToastTypeEnum;
import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launch.ApplicationCycleManager;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.util.IconResizer;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.util.SystemBarUtil;
import com.ralvaria.gc.view.AlertActivity;
import com.ralvaria.gc.view.ApplicationThemeEnum;
import com.ralvaria.gclib.R;
import com.ralvaria.slf.SLF;

/**
 * Custom UI handler, to display toast messages, vibrate and play sounds
 *
 */
public final class UIHandler extends Handler {
    
    /**
     * Message codes read by handleMessage; an unknown code falls through every branch and does
     * nothing.
     */
    public static final int DISPLAY_UI_TOAST = 0;
    public static final int DISPLAY_GESTURE_TOAST = 1;
    public static final int VIBRATE = 2;
    public static final int DISPLAY_APP_CYCLE = 3;
    public static final int DISPLAY_ALERT = 4;
    public static final int BEEP = 5;
    /**
     * Private because only showIMPicker posts this code.
     */
    private static final int DISPLAY_IM_PICKER = 6;
    
    /**
     * Singleton created by the first static call; its looper belongs to a HandlerThread named
     * "UIHandler", so messages run one at a time in send order.
     */
    private static UIHandler instance = null;
    /**
     * Most recent task passed to the static showAppCycle; handleMessage draws only a message
     * carrying this same object, so earlier queued requests are dropped.
     */
    private static RecentTaskInfo appCycleNotification = null;

    /**
     * Application context, so the handler can outlive whichever activity or service made the first
     * call.
     */
    private Context context;
    
    /**
     * View of the first plain text toast, kept so later text messages only change its message
     * TextView instead of building a new toast.
     */
    private View textToastView;
    /**
     * Single Toast reused by all three displays; whichever display runs first creates it.
     */
    private Toast toast;    
    private View gestureToastView;
    private IconResizer gestureResizer;
    
    private View appCycleToastView;
    private IconResizer resizer;
    
    /**
     * Created on the first beep that finds the music stream audible, then reused for later beeps.
     */
    private ToneGenerator toneGenerator;
    
    private UIHandler(Looper looper) {
        super(looper);
    }
    
    /**
     * Storing getApplicationContext() instead of the caller's context avoids keeping an Activity
     * reachable from this long-lived singleton.
     */
    public void setContext(Context context) {        
        this.context = context.getApplicationContext();
    }
    
    @Override 
    public void handleMessage(Message msg) {
        // Any failure in a branch is logged and swallowed, so one bad message never stops the
        // looper from handling the next ones.
        try {
            if (msg.what == DISPLAY_UI_TOAST) {
                // First text toast: makeText applies the duration in arg1 directly, and its view
                // is remembered for reuse.
                if (textToastView == null) {
                    Toast textToast = Toast.makeText(context, (String)msg.obj, msg.arg1);
                    textToastView = textToast.getView();
                    
                    // The shared toast is still unset here, so this text toast becomes the shared
                    // one.
                    if (toast == null) {
                        toast = textToast;
                    }
                } else {
                    // Later text toasts reuse the stored view and only replace the text inside the
                    // standard message TextView.
                    TextView tv = (TextView) textToastView.findViewById(android.R.id.message);
                    tv.setText((String)msg.obj);
                    
                    //the shared toast may currently hold another view
                    if (toast.getView() != textToastView) {
                        toast.setView(textToastView);
                    }
                    
                    // arg1 is Toast.LENGTH_SHORT or LENGTH_LONG, depending on whether showToast or
                    // showLongToast sent the message.
                    toast.setDuration(msg.arg1);
                }
                
                toast.show();
            } else if (msg.what == DISPLAY_GESTURE_TOAST) {
                // Two payload kinds share this code: a CustomGesture sent by showGestureToast, or
                // a UIMessage built from a text and an icon.
                if (msg.obj instanceof CustomGesture) {
                    CustomGesture gesture = (CustomGesture)msg.obj;
                    Drawable icon = null;
                    if (gesture.getLaunch() != null) {
                        icon = gesture.getLaunch().getIcon(context);
                    }
                    // arg2 is the toggle state from getToggleState: 1 or 0 for toggle actions, -1
                    // otherwise.
                    showGesture(gesture.getNameWithState(context, msg.arg2), icon);
                } else if (msg.obj instanceof UIMessage) {
                    UIMessage uiMessage = (UIMessage)msg.obj;
                    Drawable icon = null;
                    try {
                        // A ready Drawable wins over the resource id; if loading the resource
                        // throws, icon stays null and the toast shows text only.
                        if (uiMessage.getIconDrawable() != null) {
                            icon = uiMessage.getIconDrawable();
                        } else {
                            icon = context.getResources().getDrawable(uiMessage.getIcon());
                        }
                    } catch (Exception ignore) {
                    }
                    
                    showGesture(uiMessage.getMessage(), icon);                      
                }
            } else if (msg.what == VIBRATE) {
                Vibrator v = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);                
                // arg1 is the duration in milliseconds; the static vibrate sends only positive
                // values.
                v.vibrate(msg.arg1);
            } else if (msg.what == BEEP) {
                playSound(context);
            } else if (msg.what == DISPLAY_APP_CYCLE) {
                // Identity check against the latest request: if showAppCycle is called for A and
                // then B before A's message runs, A's message no longer matches and is skipped, so
                // only B is drawn.
                if (msg.obj == appCycleNotification) {
                    showAppCycle((RecentTaskInfo) msg.obj, msg.arg1);
                }
            } else if (msg.what == DISPLAY_ALERT) {
                showAlert(msg.arg1, msg.arg2);
            } else if (msg.what == DISPLAY_IM_PICKER) {
                InputMethodManager ims = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                ims.showInputMethodPicker();
            }
        } catch (Exception e) {
            SLF.e("handleMessage", e);
        }
    }
    
    /**
     * A positive title is used as a string resource; zero or a negative value, such as the -1 from
     * showBuyAlert, switches to the upgrade title and sets the buy extra.
     */
    private void showAlert(int title, int message) {
        Intent intent = new Intent(context, AlertActivity.class);
        if (title > 0) {
            intent.putExtra("title", title);
        } else {
            intent.putExtra("title", R.string.alert_title_upgrade);
            intent.putExtra("buy", true);
        }
        intent.putExtra("message", message);
        // Required because the stored context is the application context, not an Activity, and
        // startActivity from a non-activity context needs a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        context.startActivity(intent);
    }
    
    /**
     * Show the gesture toast with the provided text and the provided icon
     * @param message
     * @param icon
     */
    private void showGesture(String message, Drawable icon) {
        // The gesture view is inflated once and reused, so each call only updates its text, icon
        // and colors.
        if (gestureToastView == null) {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            gestureToastView = inflater.inflate(R.layout.gesture_toast_layout, null);
        }
        
        if (gestureResizer == null) {
            gestureResizer = new IconResizer(context);
            
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);

            // The multiplier is the inverse of the display density, for example 0.5 on a density
            // 2.0 screen.
            gestureResizer.setMultiplier(1 / metrics.density); 
        }
        
        TextView tv = (TextView) gestureToastView.findViewById(R.id.gestureMessage);
        tv.setText(message);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        
        //set icon
        tv.setCompoundDrawablePadding(5);
        try {            
            if (icon != null) {
                // setCompoundDrawables does not size the drawable itself, so its bounds are set to
                // a 24dp square first.
                int iconSize = IconResizer.convertDp2Px(context, 24);
                icon.setBounds(0, 0, iconSize, iconSize);
                tv.setCompoundDrawables(icon, null, null, null);
            } else {
                // Clears any icon left from the previous gesture toast, since the view is reused.
                tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        } catch (Exception ignore) {
        }
        
        // The border and text color follow the app theme: light gray text on the dark border for
        // DARK, black text on the normal border for any other theme.
        if (PropertiesRepository.getInstance(context).getApplicationTheme() == ApplicationThemeEnum.DARK) {
            tv.setBackgroundResource(R.drawable.gesture_dark_toast_border);
            tv.setTextColor(Color.LTGRAY);
        } else {
            tv.setBackgroundResource(R.drawable.gesture_toast_border);
            tv.setTextColor(Color.BLACK);
        }
        
        // When the gesture toast is the first display, the shared toast is created here and its
        // default view is stored as the text view, so a later text message can swap it back in.
        if (toast == null) {
            toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
            textToastView = toast.getView();
        }
        // Replaces whatever view the shared toast showed last; gesture toasts always use the short
        // duration.
        toast.setView(gestureToastView);        
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();                       
    }
    
    /**
     * Play the beep sound if the music stream is not muted
     * @param context
     */
    private void playSound(Context context) {
        try {
            AudioManager audioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // A music stream volume of zero means muted, and then no tone is played.
            if (audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC) != 0) {
                if (toneGenerator == null) {
                    // The tone plays on the music stream at volume 50 on the ToneGenerator 0 to
                    // 100 scale.
                    toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 50);
                }
                toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
            }
        } catch (Exception ignore) {
            
        }
    }
    
    /**
     * Fills the app-cycle toast with the current app icon in the middle and its neighbours on each
     * side, then shows it through the shared toast.
     */
    public void showAppCycle(RecentTaskInfo current, int millis) {
        if (resizer == null) {            
            resizer = new IconResizer(context);
            resizer.setUpscale(true);
        }
        
        if (appCycleToastView == null) {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            appCycleToastView = inflater.inflate(R.layout.app_cycle_toast, null);   
        }
        
        View toastPanel = appCycleToastView.findViewById(R.id.toast_panel);
        if (PropertiesRepository.getInstance(context).getApplicationTheme() == ApplicationThemeEnum.DARK) {
            toastPanel.setBackgroundResource(R.drawable.gesture_dark_toast_border);
        } else {
            toastPanel.setBackgroundResource(R.drawable.gesture_toast_border);
        }
        
        // The neighbours come from ApplicationCycleManager; only the previous one is computed
        // relative to the given task.
        RecentTaskInfo prev = ApplicationCycleManager.getPrevApp(context, current);
        RecentTaskInfo next = ApplicationCycleManager.getNextApp(context);
        
        // With the invert setting on, the previous and next icons swap sides.
        if (PropertiesRepository.getInstance(context).getAppCycleInvertIconsOrder()) {
            RecentTaskInfo temp = next;
            next = prev;
            prev = temp;
        }
        
        // Each icon slot is loaded from the task's package through PackageManager; a null task or
        // any lookup failure clears the slot so the reused view never keeps an icon from an
        // earlier cycle.
        if (current != null) {
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo info = pm.getApplicationInfo(current.baseIntent.getComponent().getPackageName(), 0);
                ImageView img = (ImageView) appCycleToastView.findViewById(R.id.appCurrent);
                Drawable icon = info.loadIcon(pm);
                resizer.setMultiplier(2);                
                img.setImageDrawable(icon);            
            } catch (Exception ignore) {
                ((ImageView) appCycleToastView.findViewById(R.id.appCurrent)).setImageDrawable(null);
            }  
        } else {
            ((ImageView) appCycleToastView.findViewById(R.id.appCurrent)).setImageDrawable(null);
        }
        
        if (prev != null) {
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo info = pm.getApplicationInfo(prev.baseIntent.getComponent().getPackageName(), 0);            
                ImageView img = (ImageView) appCycleToastView.findViewById(R.id.appPrev);
                Drawable icon = info.loadIcon(pm);
                resizer.setMultiplier(1);                
                img.setImageDrawable(icon); 
            } catch (Exception ignore) {
                ((ImageView) appCycleToastView.findViewById(R.id.appPrev)).setImageDrawable(null);
            }                    
        }  else {
            ((ImageView) appCycleToastView.findViewById(R.id.appPrev)).setImageDrawable(null);
        }
        
        if (next != null) {
           
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo info = pm.getApplicationInfo(next.baseIntent.getComponent().getPackageName(), 0);            
                ImageView img = (ImageView) appCycleToastView.findViewById(R.id.appNext);
                resizer.setMultiplier(1);
                Drawable icon = info.loadIcon(pm);
                img.setImageDrawable(icon);            
            } catch (Exception ignore) {
                ((ImageView) appCycleToastView.findViewById(R.id.appNext)).setImageDrawable(null);
            }
        } else {
            ((ImageView) appCycleToastView.findViewById(R.id.appNext)).setImageDrawable(null);
        }
        
        // Same lazy creation as in showGesture, keeping the stored text view paired with the
        // shared toast.
        if (toast == null) {
            toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
            textToastView = toast.getView();
        }
        toast.setView(appCycleToastView);        
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
    
    /**
     * Resolves the string resource on the calling thread, then takes the same path as the String
     * overload.
     */
    public static void showToast(Context context, int messageId) {
        showToast(context, context.getString(messageId));
    }
    /**
     * Show a toast with the specified message, via the UI handler 
     * @param context
     * @param message
     */
    public static void showToast(Context context, String message) {

        // Only this entry point checks for a null context, and only before the singleton exists;
        // afterwards the context argument is not used.
        if (instance == null) {
            if (context == null) {
                return;
            }

            // The thread must be started before getLooper() returns a looper to bind the handler
            // to.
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
     * Get the toggle state for the given launch
     * @param context
     * @param launch
     * @return 1 or 0 for toggle actions, -1 otherwise
     */
    private static int getToggleState(Context context, Launch launch) {
        // ActionEnum.valueOf throws when the launch data is null or not a constant name; that is
        // caught and reported as -1, the non-toggle state.
        try {
            if (launch.getType() == LaunchTypeEnum.ACTION) {
                ActionEnum action = ActionEnum.valueOf(launch.getData());
                if (action == ActionEnum.PAUSE_GC) {
                    // 1 means gestures are active: 0 when paused, 1 otherwise.
                    return PropertiesRepository.getInstance(context).getPauseGestures() ? 0 : 1;
                } else if (action == ActionEnum.TOGGLE_BAR) {
                    // 1 when the system bar is visible.
                    return SystemBarUtil.isSystemBarVisible(context) ? 1 : 0;
                } else if (action == ActionEnum.DISABLE_TOUCH) {
                    // 1 while touch input is enabled, 0 when it is disabled.
                    return !PropertiesRepository.getInstance(context).isDisableTouchInput() ? 1 : 0;
                }             
            }
        } catch (Exception ignore) {
            //unsupported action
        }
        return -1;
    }
    
    /**
     * Display a toast with the given gesture and its icon, according to the configured toast type
     * @param context
     * @param gesture
     */
    public static void showGestureToast(Context context, CustomGesture gesture) {
        
        // The toggle state is read on the caller's thread, before posting, so the toast shows the
        // state at the moment of the gesture.
        int toggleState = -1;
        if (gesture.getLaunch() != null) {
            toggleState = getToggleState(context, gesture.getLaunch());
        }
        
        if (instance == null) {
            HandlerThread uiThread = new HandlerThread("UIHandler");
            uiThread.start();
            
            instance = new UIHandler(uiThread.getLooper());
            instance.setContext(context);
        }
                
        // WHITE_BLUE shows the custom view with icon, STANDARD shows plain text with the state in
        // the name, and any other type shows nothing.
        GestureToastTypeEnum toastType = PropertiesRepository.getInstance(context).getGestureToastType();
        if (toastType == GestureToastTypeEnum.WHITE_BLUE) {
            Message msg = instance.obtainMessage(DISPLAY_GESTURE_TOAST, gesture);            
            msg.arg1 = Toast.LENGTH_SHORT;
            msg.arg2 = toggleState;
            instance.sendMessage(msg);
        } else if (toastType == GestureToastTypeEnum.STANDARD) {
            Message msg = instance.obtainMessage(DISPLAY_UI_TOAST, gesture.getNameWithState(context, toggleState));
            msg.arg1 = Toast.LENGTH_SHORT;
            instance.sendMessage(msg);
        }
    }
    
    /**
     * Same type switch as the gesture overload, with an icon given as a resource id; the plain
     * text toast drops the icon.
     */
    public static void showGestureToast(Context context, String message, int icon) {        
                
        if (instance == null) {
            HandlerThread uiThread = new HandlerThread("UIHandler");
            uiThread.start();
            
            instance = new UIHandler(uiThread.getLooper());
            instance.setContext(context);
        }
        
        GestureToastTypeEnum toastType = PropertiesRepository.getInstance(context).getGestureToastType();
        if (toastType == GestureToastTypeEnum.WHITE_BLUE) {
            Message msg = instance.obtainMessage(DISPLAY_GESTURE_TOAST, new UIMessage(message, icon));
            msg.arg1 = Toast.LENGTH_SHORT;
            instance.sendMessage(msg);
        } else if (toastType == GestureToastTypeEnum.STANDARD) {
            Message msg = instance.obtainMessage(DISPLAY_UI_TOAST, message);
            msg.arg1 = Toast.LENGTH_SHORT;
            instance.sendMessage(msg);
        }
    }
    
    /**
     * Same as the resource id overload, with a ready Drawable as the icon.
     */
    public static void showGestureToast(Context context, String message, Drawable iconDrawable) {        
                
        if (instance == null) {
            HandlerThread uiThread = new HandlerThread("UIHandler");
            uiThread.start();
            
            instance = new UIHandler(uiThread.getLooper());
            instance.setContext(context);
        }
        
        GestureToastTypeEnum toastType = PropertiesRepository.getInstance(context).getGestureToastType();
        if (toastType == GestureToastTypeEnum.WHITE_BLUE) {
            Message msg = instance.obtainMessage(DISPLAY_GESTURE_TOAST, new UIMessage(message, iconDrawable));
            msg.arg1 = Toast.LENGTH_SHORT;
            instance.sendMessage(msg);
        } else if (toastType == GestureToastTypeEnum.STANDARD) {
            Message msg = instance.obtainMessage(DISPLAY_UI_TOAST, message);
            msg.arg1 = Toast.LENGTH_SHORT;
            instance.sendMessage(msg);
        }
    }
    
    /**
     * Display the given message as a long toast
     * @param context
     * @param message
     */
    public static void showLongToast(Context context, String message) {

        // Identical to showToast except for LENGTH_LONG, and it does not return early on a null
        // context.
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
     * Both keys are string resources read by AlertActivity; see the private showAlert for how a
     * non-positive title is treated.
     */
    public static void showAlert(Context context, int titleKey, int messageKey) {
        if (instance == null) {
            HandlerThread uiThread = new HandlerThread("UIHandler");
            uiThread.start();
            
            instance = new UIHandler(uiThread.getLooper());
            instance.setContext(context);
        }
        
        Message msg = instance.obtainMessage(DISPLAY_ALERT);
        msg.arg1 = titleKey;
        msg.arg2 = messageKey;
        instance.sendMessage(msg);
    }
    
    public static void showBuyAlert(Context context, int messageKey) {        
        if (instance == null) {
            HandlerThread uiThread = new HandlerThread("UIHandler");
            uiThread.start();
            
            instance = new UIHandler(uiThread.getLooper());
            instance.setContext(context);
        }

        Message msg = instance.obtainMessage(DISPLAY_ALERT, messageKey);
        // A title of -1 makes the handler open the upgrade alert with the buy extra.
        msg.arg1 = -1;
        msg.arg2 = messageKey;
        instance.sendMessage(msg);
    }
    
    /**
     * Vibrate the phone for the specified milis
     * @param context
     * @param miliseconds
     */
    public static void vibrate(Context context, int miliseconds) {
        // Zero or negative durations are dropped here before any message or thread is created.
        if (miliseconds > 0) {
            if (instance == null) {
                HandlerThread uiThread = new HandlerThread("UIHandler");
                uiThread.start();
                
                instance = new UIHandler(uiThread.getLooper());
                instance.setContext(context);
            }
            
            Message msg = instance.obtainMessage(VIBRATE);
            msg.arg1 = miliseconds;
            instance.sendMessage(msg);
        }
    }
    
    public static void beep(Context context, int miliseconds) {
        if (instance == null) {
            HandlerThread uiThread = new HandlerThread("UIHandler");
            uiThread.start();
            
            instance = new UIHandler(uiThread.getLooper());
            instance.setContext(context);
        }
        
        Message msg = instance.obtainMessage(BEEP);
        msg.arg1 = miliseconds;
        instance.sendMessage(msg);
    }
    
    /**
     * Nothing is recorded or posted when gesture toasts are NONE, so app cycling then shows no
     * toast.
     */
    public static void showAppCycle(Context context, RecentTaskInfo currentApp) {
        
        GestureToastTypeEnum toastType = PropertiesRepository.getInstance(context).getGestureToastType();
        if (toastType != GestureToastTypeEnum.NONE) {
            // Set before sending so that handleMessage can drop every older app-cycle message
            // still waiting in the queue.
            appCycleNotification = currentApp;
            if (instance == null) {
                HandlerThread uiThread = new HandlerThread("UIHandler");
                uiThread.start();
                
                instance = new UIHandler(uiThread.getLooper());
                instance.setContext(context);
            }
            
            Message msg = instance.obtainMessage(DISPLAY_APP_CYCLE, currentApp);
            msg.arg1 = (int)System.currentTimeMillis();
            instance.sendMessage(msg);
        }
    }
    
    /**
     * The picker is shown from the handler thread through InputMethodManager.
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
    
    /**
     * Payload for DISPLAY_GESTURE_TOAST when there is no CustomGesture: a text plus either an icon
     * resource id or a ready Drawable.
     */
    public static class UIMessage {

        private int icon;
        private Drawable iconDrawable;
        private String message;
        
        /**
         * Private, so only the resource id overload of showGestureToast builds this form.
         */
        private UIMessage(String message, int icon) {
            this.message = message;
            this.icon = icon;
        }
        
        /**
         * Leaves icon at 0; handleMessage checks the Drawable first, so the id is not used in this
         * form.
         */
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
}
