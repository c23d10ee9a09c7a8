/*
 * Describes one launch entry (application, shortcut, action or launchpad) through its type and
 * three strings: data, title and icon. data holds a package name or "package#activity" for
 * applications, an intent URI for shortcuts, and an enum constant name for actions and launchpads.
 * icon holds "bitmap#" plus base64 PNG, "package#resourceName", or "package#$id" from a recent
 * task, and getIcon decodes these forms. toURI and fromURI turn the persisted fields into a
 * "|"-separated line that starts with an order number and back. Lookups in getTitle, getIcon and
 * getToggleState catch exceptions and fall back to data, null or -1.
 */
package com.dalvodex.gesturecontrol.launch;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.launchpad.LaunchpadTypeEnum;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;
import com.dalvodex.gesturecontrol.util.SystemBarUtil;

import java.io.ByteArrayOutputStream;

public class Launch {

    /**
     * String.split takes a regex, so fromURI splits on the escaped form; a bare "|" would match
     * the empty string.
     */
    private static final String SEPARATOR = "|";

    private LaunchTypeEnum type;

    /**
     * Read according to type, as getTitle, getIcon, getApplicationIntent and getIconId show.
     */
    private String data;

    /**
     * Stored label; when null, getTitle derives one from type and data.
     */
    private CharSequence title;

    /**
     * Encoded icon reference; null makes getIcon use the target app's own icon.
     */
    private String icon;

    /**
     * Task this entry was built from; toURI does not write it and copy does not copy it.
     */
    private ActivityManager.RecentTaskInfo recentTask;

    public Launch(LaunchTypeEnum type) {
        this.type = type;
    }

    /**
     * A stored title always wins. Otherwise this falls back, in order, to the empty placeholder
     * for a null or EMPTY type, the installed app's label, the action's title, or the launchpad
     * message string. Any failure, such as a package that is not installed or an unknown enum
     * name, returns data.
     */
    public CharSequence getTitle(Context context) {
        try {
            if (title != null) {
                return title;
            } else if (type == null || type == LaunchTypeEnum.EMPTY) {
                return LaunchTypeEnum.EMPTY.getTitle();
            } else if (type == LaunchTypeEnum.APPLICATION) {
                try {
                    PackageManager pm = context.getPackageManager();
                    ApplicationInfo info = pm.getApplicationInfo(data, 0);
                    return pm.getApplicationLabel(info);
                } catch (final PackageManager.NameNotFoundException ignored) {
                    return data;
                }
            } else if (type == LaunchTypeEnum.SHORTCUT) {
                // Reached only when title is null, so this returns null for such shortcuts.
                return title;
            } else if (type == LaunchTypeEnum.ACTION) {
                return ActionEnum.valueOf(data).getTitle();
            } else if (type == LaunchTypeEnum.LAUNCHPAD) {
                if (data == null) {
                    return LaunchTypeEnum.LAUNCHPAD.getTitle();
                } else {
                    LaunchpadTypeEnum type = LaunchpadTypeEnum.valueOf(data);
                    return context.getString(type.getMessageKey());
                }
            }
        } catch (Exception e) {
            return data;
        }
        return data;
    }

    /**
     * Decodes the stored icon string, or loads a default when there is none; a null type gets a
     * platform frame, and any failure returns null.
     */
    public Drawable getIcon(Context context) {

        try {
            if (type == null) {
                return context.getResources().getDrawable(android.R.drawable.alert_dark_frame);
            } else if (type == LaunchTypeEnum.APPLICATION) {

                try {
                    PackageManager pm = context.getPackageManager();
                    if (icon != null) {
                        String[] iconParts = icon.split("#");

                        if (iconParts[0].equals("bitmap")) {

                            // Offset 7 is the length of the "bitmap#" prefix; the rest is base64
                            // PNG as written by setShorcut.
                            String iconBase64 = icon.substring(7);
                            byte[] iconBytes = Base64.decode(iconBase64, Base64.DEFAULT);
                            Bitmap iconBitmap = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);
                            return new BitmapDrawable(iconBitmap);

                        } else {
                            Resources res = pm.getResourcesForApplication(iconParts[0]);
                            int iconId;
                            // A "$" prefix marks a numeric resource id as written by the
                            // recent-task setApplication; anything else is a name resolved as a
                            // drawable in that package.
                            if (iconParts[1].startsWith("$")) {
                                iconId = Integer.parseInt(iconParts[1].substring(1));
                            } else {
                                iconId = res.getIdentifier(iconParts[1], "drawable", iconParts[0]);
                            }
                            return res.getDrawable(iconId);
                        }
                    } else {
                        // With no stored icon, the icon is loaded from the package's own
                        // resources.
                        String applicationPackage = getApplicationPackage();
                        ApplicationInfo info = pm.getApplicationInfo(applicationPackage, 0);
                        Context otherAppCtx = context.createPackageContext(applicationPackage, Context.CONTEXT_IGNORE_SECURITY);
                        Resources res = otherAppCtx.getResources();

                        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                        DisplayMetrics metrics = new DisplayMetrics();
                        wm.getDefaultDisplay().getMetrics(metrics);
                        int defaultDensity = metrics.densityDpi;
                        // Loads the icon at XXHIGH density for a sharper image, then restores the
                        // display density on those shared resources; the restore must follow
                        // getDrawable or later loads from that package keep the raised density.
                        metrics.densityDpi = DisplayMetrics.DENSITY_XXHIGH;
                        otherAppCtx.getResources().updateConfiguration(null, metrics);

                        Drawable drawable = res.getDrawable(info.icon);

                        metrics.densityDpi = defaultDensity;
                        otherAppCtx.getResources().updateConfiguration(null, metrics);

                        return drawable;
                    }
                } catch (final PackageManager.NameNotFoundException ignored) {
                }
            } else if (type == LaunchTypeEnum.SHORTCUT) {
                try {
                    PackageManager pm = context.getPackageManager();
                    if (icon != null) {

                        String[] iconParts = icon.split("#");
                        if (iconParts[0].equals("bitmap")) {

                            String iconBase64 = icon.substring(7);
                            byte[] iconBytes = Base64.decode(iconBase64, Base64.DEFAULT);
                            Bitmap iconBitmap = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);
                            return new BitmapDrawable(iconBitmap);

                        } else {
                            Resources res = pm.getResourcesForApplication(iconParts[0]);
                            int iconId = res.getIdentifier(iconParts[1], "drawable", iconParts[0]);
                            return res.getDrawable(iconId);
                        }
                    } else {
                        // Without a stored icon, the app icon of the intent's target is used: the
                        // explicit package if set, otherwise the component's package.
                        Intent intent = Intent.getIntent(data);
                        String intentPackage = intent.getPackage() != null ? intent.getPackage() : intent.getComponent().getPackageName();
                        ApplicationInfo info = pm.getApplicationInfo(intentPackage, 0);
                        return info.loadIcon(pm);
                    }
                } catch (Exception ignored) {
                }
            } else if (type == LaunchTypeEnum.ACTION) {
                return context.getResources().getDrawable(ActionEnum.valueOf(data).getIcon());
            } else if (type == LaunchTypeEnum.LAUNCHPAD) {
                return context.getResources().getDrawable(R.drawable.ic_launchpad);
            }
        } catch (Exception ignored) {
        }

        return null;
    }

    /**
     * Plain package form; icon is cleared so getIcon loads the app's own icon.
     */
    public void setApplication(CharSequence title, String packageName) {
        this.title = title;
        data = packageName;
        icon = null;
    }

    public void setApplication(Context context, ResolveInfo info) {
        // "package#activity" form, which getApplicationIntent turns back into an explicit MAIN
        // intent. A failed title lookup leaves title as it was; a failed icon lookup clears icon.
        data = info.activityInfo.packageName + "#" + info.activityInfo.name;
        try {
            title = info.loadLabel(context.getPackageManager());
        } catch (final Exception ignored) {
        }
        try {
            PackageManager pm = context.getPackageManager();
            Resources res = pm.getResourcesForApplication(info.activityInfo.packageName);
            // getResourceName gives a fully qualified "package:type/entry", which getIcon passes
            // to getIdentifier.
            String name = res.getResourceName(info.activityInfo.icon);

            icon = info.activityInfo.packageName + "#" + name;
        } catch (Exception ignored) {
            icon = null;
        }
    }

    /**
     * Copies the four persisted fields; recentTask is left unchanged.
     */
    public void copy(Launch launch) {
        this.type = launch.type;
        this.data = launch.data;
        this.title = launch.title;
        this.icon = launch.icon;
    }

    /**
     * data becomes the shortcut intent's URI. The icon is taken in order from the icon resource,
     * then from the bitmap as base64 PNG behind "bitmap#", then from the creating activity's own
     * icon; if that last lookup fails, this.icon keeps its old value. The icon parameter shadows
     * the field, hence this.icon.
     */
    public void setShorcut(Context context, ResolveInfo selectedShortcut, CharSequence title, Intent shortcut, Intent.ShortcutIconResource icon, Bitmap iconBitmap) {
        this.title = title;
        data = shortcut.toURI();

        if (icon != null) {
            this.icon = icon.packageName + "#" + icon.resourceName;
        } else if (iconBitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            iconBitmap.compress(Bitmap.CompressFormat.PNG, 100 /* ignored for PNG */, stream);
            byte[] byteArray = stream.toByteArray();

            this.icon = "bitmap#" + Base64.encodeToString(byteArray, Base64.DEFAULT);
        } else {
            try {
                PackageManager pm = context.getPackageManager();
                Resources res = pm.getResourcesForApplication(selectedShortcut.activityInfo.packageName);
                String name = res.getResourceName(selectedShortcut.activityInfo.icon);

                this.icon = selectedShortcut.activityInfo.packageName + "#" + name;
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Clears title and icon so both come from the action enum; type is not set here, so the entry
     * must already be ACTION.
     */
    public void setAction(ActionEnum action) {
        this.title = null;
        this.icon = null;
        data = action.name();
    }

    public LaunchTypeEnum getType() {
        return type;
    }

    /**
     * A null title, icon or data is written as an empty field; for example order 3, type ACTION
     * and data "X" give "3|ACTION|||X".
     */
    public String toURI(int order) {
        StringBuilder builder = new StringBuilder();

        builder
                .append(order)
                .append(SEPARATOR)
                .append(type.name())
                .append(SEPARATOR)
                .append(title != null ? title : "")
                .append(SEPARATOR)
                .append(icon != null ? icon : "")
                .append(SEPARATOR)
                .append(data != null ? data : "")
        ;
        return builder.toString();
    }

    /**
     * Empty fields come back as null, the reverse of toURI. split drops trailing empty strings, so
     * "3|APPLICATION|Title||" yields only three parts, which is why each index is checked against
     * the length.
     */
    public int fromURI(String uri) {
        String[] split = uri.split("\\|");
        int order = Integer.parseInt(split[0]);
        type = LaunchTypeEnum.valueOf(split[1]);
        title = split.length > 2 && split[2].length() > 0 ? split[2] : null;
        icon = split.length > 3 && split[3].length() > 0 ? split[3] : null;
        data = split.length > 4 && split[4].length() > 0 ? split[4] : null;
        return order;
    }

    public String getData() {
        return data;
    }

    /**
     * Returns 1 or 0 for the three toggle actions and -1 for anything else or on failure: 1 means
     * gestures are not paused, the system bar is hidden, or touch input is not disabled.
     */
    public int getToggleState(Context context) {
        try {
            if (type == LaunchTypeEnum.ACTION) {
                ActionEnum action = ActionEnum.valueOf(getData());
                if (action == ActionEnum.PAUSE_GC) {
                    return PropertiesRepository.getInstance(context).getPauseGestures() ? 0 : 1;
                } else if (action == ActionEnum.TOGGLE_BAR) {
                    return !SystemBarUtil.isSystemBarVisible(context) ? 1 : 0;
                } else if (action == ActionEnum.DISABLE_TOUCH) {
                    return !PropertiesRepository.getInstance(context).isDisableTouchInput() ? 1 : 0;
                }
            }
        } catch (Exception ignored) {
        }
        return -1;
    }

    /**
     * Sets only data; type stays as constructed.
     */
    public void setLaunchpad(LaunchpadTypeEnum launchpadType) {
        data = launchpadType.name();
    }

    /**
     * "package#activity" gives an explicit MAIN intent; a plain package uses the launch intent
     * from PackageManager, which is null for a package that has no launcher activity.
     */
    public Intent getApplicationIntent(Context context) {
        String[] split = data.split("#");
        Intent launchIntent;
        if (split.length > 1) {
            launchIntent = new Intent(Intent.ACTION_MAIN);
            launchIntent.setClassName(split[0], split[1]);
        } else {
            launchIntent = context.getPackageManager().getLaunchIntentForPackage(data);
        }
        return launchIntent;
    }

    public String getApplicationPackage() {
        String[] split = data.split("#");
        return split.length > 1 ? split[0] : data;
    }

    /**
     * The title is the app label, or empty if the package is gone. The icon becomes "package#$id"
     * from the resolved activity's icon resource so that getIcon can skip a name lookup; if the
     * intent resolves to no activity, icon keeps its previous value.
     */
    public void setApplication(Context context, ActivityManager.RecentTaskInfo recentTask) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(recentTask.baseIntent.getComponent().getPackageName(), 0);
            title = pm.getApplicationLabel(info);

        } catch (final PackageManager.NameNotFoundException ignored) {
            title = "";
        }
        final ResolveInfo resolveInfo = pm.resolveActivity(recentTask.baseIntent, 0);
        if (resolveInfo != null) {
            icon = recentTask.baseIntent.getComponent().getPackageName() + "#$" + resolveInfo.getIconResource();
        }
        this.recentTask = recentTask;
    }

    public ActivityManager.RecentTaskInfo getRecentTask() {
        return recentTask;
    }

    /**
     * Application and shortcut entries get the platform frame id.
     */
    public int getIconId() {
        return type == LaunchTypeEnum.ACTION ? ActionEnum.valueOf(data).getIcon()
                : type == LaunchTypeEnum.LAUNCHPAD ? R.drawable.ic_launchpad : android.R.drawable.alert_dark_frame;
    }

}
