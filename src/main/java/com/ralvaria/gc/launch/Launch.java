/*
 * Models one launcher entry (an app, a shortcut, a built-in action, a launchpad or nothing) and
 * works out its title, icon and launch intent on demand from a few stored strings. The type
 * decides how data and icon are read, and getTitle, getIcon and getApplicationPackage each branch
 * on it. Icons are stored as text and only decoded in getIcon. Entries are saved with toJson and
 * read back with fromJson or fromURI, the pipe-separated form. Typed extras live in a property map
 * keyed by LaunchPropertyKey.
 */
package com.ralvaria.gc.launch;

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

import com.ralvaria.gc.launchpad.LaunchpadTypeEnum;
import com.ralvaria.gc.util.JsonParser;
import com.ralvaria.gc.util.JsonUtil;
import com.ralvaria.launchpad.R;
import com.ralvaria.slf.SLF;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Launch {

	private static final String SEPARATOR = "|";

	private CharSequence title;
	private LaunchTypeEnum type;
	/**
	 * Either null, "bitmap#" followed by Base64 PNG bytes, or "package#name", where name is a
	 * drawable name or "$" plus a numeric resource id.
	 */
	private String icon; 

	/**
	 * Meaning depends on type: "package" or "package#activity" for APPLICATION, an intent URI for
	 * SHORTCUT, an ActionEnum name for ACTION, and a LaunchpadTypeEnum name in the pipe form of
	 * LAUNCHPAD.
	 */
	private String data;

	/**
	 * When set, getApplicationPackage takes the package from this task's base intent instead of
	 * from data.
	 */
	private ActivityManager.RecentTaskInfo recentTask;

	/**
	 * Created lazily by setProperty or replaced by fromJson; until then it is null, which
	 * getProperty treats as all defaults.
	 */
	private Map<LaunchPropertyKey<?>, Object> properties;

	public Launch(LaunchTypeEnum type) {
		this.type = type;
	}

	public CharSequence getTitle(Context ctx) {
		return getTitle(ctx, true);
	}

	/**
	 * A stored title wins for every type; otherwise the title is derived per type. With
	 * addLaunchpadPrefix a LAUNCHPAD entry gets its position's string first, e.g. the CENTER
	 * message followed by " Launchpad". Any exception, such as data naming no ActionEnum constant,
	 * yields data instead.
	 */
	public CharSequence getTitle(Context ctx, boolean addLaunchpadPrefix) {
		try {

			if (this.title != null)
				return title;

			if (type == null || type == LaunchTypeEnum.EMPTY)
				return LaunchTypeEnum.EMPTY.getTitle();

			if (type == LaunchTypeEnum.APPLICATION) {
				try {
					PackageManager pm = ctx.getPackageManager();
					ApplicationInfo ai = pm.getApplicationInfo(getApplicationPackage(), 0);

					CharSequence title = pm.getApplicationLabel(ai);

					return title;
				} catch (PackageManager.NameNotFoundException e) {
					// An uninstalled package falls back to showing the raw data string.
					return data;
				}
			} else if (type == LaunchTypeEnum.SHORTCUT) {
				return title;
			} else if (type == LaunchTypeEnum.ACTION) {
				return ActionEnum.valueOf(data).getTitle();
			} else if (type == LaunchTypeEnum.LAUNCHPAD) {
				CharSequence title = LaunchTypeEnum.LAUNCHPAD.getTitle();

				if (addLaunchpadPrefix) {
					LaunchpadTypeEnum position = getProperty(LaunchPropertyKey.POSITION);
					title = ctx.getString(position.getMessageKey()) + " " + title;
				}

				return title;
			}

			return data;
		} catch (Exception e) {
			return data;
		}
	}

	/**
	 * Returns null when nothing can be resolved: an unhandled type, a missing package, an
	 * unreadable shortcut URI, or any exception.
	 */
	public Drawable getIcon(Context ctx) {
		try {
			if (type == null || type == LaunchTypeEnum.EMPTY)
				return ctx.getResources().getDrawable(R.drawable.ic_empty_launch);

			if (type == LaunchTypeEnum.APPLICATION) {
				try {
					PackageManager pm = ctx.getPackageManager();

					if (icon != null) {
						SLF.v("Resolve icon0: " + icon);

						// Splitting on '#' puts the package in arr[0] and the resource in arr[1];
						// Base64 output never contains '#', so a bitmap string yields "bitmap"
						// first.
						String[] arr = icon.split("#");
						if (arr[0].equals("bitmap")) {
							String bitmap = icon.substring("bitmap#".length());
							// Base64.DEFAULT decoding accepts the line breaks that the DEFAULT
							// encoder in setShorcut inserts.
							byte[] data = Base64.decode(bitmap, Base64.DEFAULT);
							Bitmap decodedBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
							Drawable drawable = new BitmapDrawable(decodedBitmap);
							return drawable;
						} else {
							Resources resources = pm.getResourcesForApplication(arr[0]);
							int id;
							// A "$" prefix carries a numeric id, as written by setApplication from
							// a recent task: "pkg#$42" loads id 42. Any other name is looked up as
							// a drawable in that package.
							if (arr[1].startsWith("$"))
								id = Integer.parseInt(arr[1].substring(1));
							else
								id = resources.getIdentifier(arr[1], "drawable", arr[0]);
							Drawable drawable = resources.getDrawable(id);
							return drawable;
						}
					} else {
						// Without a stored icon, the application's own icon is loaded through a
						// context created for its package.
						String data = getApplicationPackage();
						SLF.v("Resolve icon1: " + data);

						ApplicationInfo ai = pm.getApplicationInfo(data, 0);

						SLF.v("Resolve icon2: " + data + " " + ai.icon);

						Context context = ctx.createPackageContext(data, Context.CONTEXT_IGNORE_SECURITY);
						Resources resources = context.getResources();

						WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
						DisplayMetrics displayMetrics = new DisplayMetrics();
						windowManager.getDefaultDisplay().getMetrics(displayMetrics);

						// Temporarily raise the density so the icon is loaded in high resolution
						int originalDPI = displayMetrics.densityDpi;
						displayMetrics.densityDpi = DisplayMetrics.DENSITY_XXHIGH;
						context.getResources().updateConfiguration(null, displayMetrics);

						Drawable drawable = resources.getDrawable(ai.icon);

						// Restoring the density once the drawable is obtained returns that package
						// context's resources to the device's real metrics.
						displayMetrics.densityDpi = originalDPI;
						context.getResources().updateConfiguration(null, displayMetrics);

						return drawable;
					}
				} catch (PackageManager.NameNotFoundException e) {
				}
			} else if (type == LaunchTypeEnum.SHORTCUT) {
				try {
					PackageManager pm = ctx.getPackageManager();

					if (icon != null) {
						String[] arr = icon.split("#");
						if (arr[0].equals("bitmap")) {
							SLF.v("Resolve shortcut icon0: bitmap");

							String bitmap = icon.substring("bitmap#".length());
							byte[] data = Base64.decode(bitmap, Base64.DEFAULT);

							Bitmap decodedBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
							Drawable drawable = new BitmapDrawable(ctx.getResources(), decodedBitmap);
							return drawable;
						} else {

							SLF.v("Resolve shortcut icon1: " + icon);

							Resources resources = pm.getResourcesForApplication(arr[0]);
							int id = resources.getIdentifier(arr[1], "drawable", arr[0]);
							Drawable drawable = resources.getDrawable(id);
							return drawable;
						}
					} else {
						// The stored intent URI is parsed back; its explicit package is used, else
						// the component's. If both are missing this throws, and the catch below
						// turns that into a null result.
						Intent intent = Intent.getIntent(data);
						String intentPackage = intent.getPackage() != null ? intent.getPackage() : intent.getComponent().getPackageName();
						ApplicationInfo ai = pm.getApplicationInfo(intentPackage, 0);
						Drawable icon = ai.loadIcon(pm);
						return icon;
					}
				} catch (Exception e) {
				}
			} else if (type == LaunchTypeEnum.ACTION) {
				return ctx.getResources().getDrawable(ActionEnum.valueOf(data).getIcon());
			} else if (type == LaunchTypeEnum.LAUNCHPAD) {
				return ctx.getResources().getDrawable(R.drawable.ic_view_module_grey600_48dp);
			}

			return null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Clears icon and recent task so getIcon falls back to the app's own icon and
	 * getApplicationPackage reads data again. The type is left unchanged.
	 */
	public void setApplication(CharSequence title, String data) {
		this.title = title;
		this.data = data;
		this.icon = null;
		this.recentTask = null;
	}
	
	/**
	 * Stores "package#activity" as data and "package#" plus the activity icon's full resource name
	 * as icon. A failed label load keeps the previous title; a failed icon lookup leaves icon
	 * null, so getIcon uses the app icon.
	 */
	public void setApplication(Context ctx, ResolveInfo resolveInfo) {
		data = resolveInfo.activityInfo.packageName + "#" + resolveInfo.activityInfo.name;
		try {
			title = resolveInfo.loadLabel(ctx.getPackageManager());
		} catch (Exception e) {
		}
		try {
			PackageManager pm = ctx.getPackageManager();
			Resources resources = pm.getResourcesForApplication(resolveInfo.activityInfo.packageName);
			String name = resources.getResourceName(resolveInfo.activityInfo.icon);
			icon = resolveInfo.activityInfo.packageName + "#" + name;
		} catch (Exception e) {
			icon = null;
		}
	}

	/**
	 * Copies only type, data, title and icon; this instance's properties and recent task stay as
	 * they were.
	 */
	public void copy(Launch launch) {
		this.type = launch.type;
		this.data = launch.data;
		this.title = launch.title;
		this.icon = launch.icon;
	}

	/**
	 * Data becomes the action intent as a URI, which getIcon parses back. The icon source is
	 * picked in order: the given icon resource, then the bitmap as full-quality PNG in Base64,
	 * then the shortcut activity's icon. If that last lookup fails, the previous icon stays.
	 */
	public void setShorcut(Context ctx, ResolveInfo selectedShortcut, CharSequence name, Intent selectedAction,
			Intent.ShortcutIconResource shortcutIconResource, Bitmap bitmap) {
		this.title = name;
		data = selectedAction.toURI();

		if (shortcutIconResource != null) {
			icon = shortcutIconResource.packageName + "#" + shortcutIconResource.resourceName;
		} else if (bitmap != null) {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);

			icon = "bitmap#" + Base64.encodeToString(os.toByteArray(), Base64.DEFAULT);
		} else {
			try {
				PackageManager pm = ctx.getPackageManager();
				Resources resources = pm.getResourcesForApplication(selectedShortcut.activityInfo.packageName);
				String iconName = resources.getResourceName(selectedShortcut.activityInfo.icon);
				icon = selectedShortcut.activityInfo.packageName + "#" + iconName;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Title and icon are cleared so getTitle and getIcon resolve them through the ActionEnum named
	 * in data. The type is not changed here.
	 */
	public void setAction(ActionEnum action) {
		this.title = null;
		this.icon = null;
		this.data = action.name();
	}

	public LaunchTypeEnum getType() {
		return type;
	}

	/**
	 * Type must be set, since its name is written unconditionally; null fields are omitted. Each
	 * property is written under its key name by that key's own parser, and the cast lets the
	 * parser accept the stored value.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject result = new JSONObject();

		result.put("type", type.name());

		if (title != null)
			result.put("title", title);
		if (icon != null)
			result.put("icon", icon);
		if (data != null)
			result.put("data", data);

		if (properties != null) {
			JSONObject propertiesObject = new JSONObject();

			for (Map.Entry<LaunchPropertyKey<?>, Object> entry : properties.entrySet()) {
				
				JsonParser<Object> parser = (JsonParser<Object>) entry.getKey().getParser();
				
				parser.write(propertiesObject, entry.getKey().getKey(), entry.getValue());
			}

			result.put("properties", propertiesObject);
		}

		return result;
	}

	/**
	 * Missing fields fall back to EMPTY or null. Property names with no registered
	 * LaunchPropertyKey, and values their parser rejects, are dropped. Without a "properties"
	 * object the current map is kept. The result is true whenever nothing is thrown.
	 */
	public boolean fromJson(JSONObject object) throws JSONException {
		type = JsonUtil.parse(object, "type", LaunchTypeEnum.EMPTY);
		title = JsonUtil.parse(object, "title", (String) null);
		icon = JsonUtil.parse(object, "icon", (String) null);
		data = JsonUtil.parse(object, "data", (String) null);

		if (object.has("properties")) {
			JSONObject propertiesObject = object.getJSONObject("properties");
			properties = new HashMap<LaunchPropertyKey<?>, Object>();
			for (Iterator<String> it = propertiesObject.keys(); it.hasNext();) {
				String key = it.next();
				LaunchPropertyKey<?> k = LaunchPropertyKey.valueOf(key);

				if (k != null) {
					try {
						JsonParser<?> parser = k.getParser();
						properties.put(k, parser.parse(propertiesObject, k.getKey()));
					} catch (Exception e) {
					}
				}
			}
		}

		return true;
	}

	/**
	 * Accepts a JSON object, which yields its "order" (0 without one), or the pipe form
	 * "order|type|title|icon|data".
	 * If JSON parsing fails, the pipe form is tried. Example: "2|APPLICATION|Mail||pkg#Main" gives
	 * order 2, no icon, data "pkg#Main". Empty fields become null.
	 */
	public int fromURI(String uri) {
		if (uri.startsWith("{")) {
			try {
				JSONObject object = new JSONObject(uri);
				fromJson(object);
				// LaunchListRepository.save writes this "order"; if parsing fails, the same string
				// is retried in the pipe form below.
				return object.optInt("order", 0);
			} catch (Exception e) {
				SLF.e("Launch.fromURI", e);
			}
		}

		int order = 0;
		try {
			// The separator is escaped because a bare "|" in a regex matches the empty string.
			// Split drops trailing empty fields, hence the length checks.
			String[] arr = uri.split("\\" + SEPARATOR);
			order = Integer.parseInt(arr[0]);
			type = LaunchTypeEnum.valueOf(arr[1]);
			title = arr.length > 2 ? (arr[2].length() > 0 ? arr[2] : null) : null;
			icon = arr.length > 3 ? (arr[3].length() > 0 ? arr[3] : null) : null;
			data = arr.length > 4 ? (arr[4].length() > 0 ? arr[4] : null) : null;

			// A launchpad entry's data names its position; a missing or unknown name leaves
			// CENTER.
			if (type == LaunchTypeEnum.LAUNCHPAD) {
				LaunchpadTypeEnum position = LaunchpadTypeEnum.CENTER;

				try {
					position = LaunchpadTypeEnum.valueOf(data);
				} catch (Exception e) {
				}

				setLaunchpadPosition(position);
			}

		} catch (Exception e) {
		}

		// After a failure, fields parsed so far stay set and the order read so far, or 0, is
		// returned.
		return order;
	}

	public String getData() {
		return data;
	}

	public void setLaunchpadPosition(LaunchpadTypeEnum position) {
		setProperty(LaunchPropertyKey.POSITION, position);
	}

	/**
	 * For "pkg#Main" the result is an explicit ACTION_MAIN intent for pkg/Main. A bare package
	 * gets the package manager's launch intent, which is null when the package has none.
	 */
	public Intent getApplicationIntent(Context ctx) {
		String[] arr = data.split("#");
		Intent intent;
		if (arr.length > 1) {
			intent = new Intent(Intent.ACTION_MAIN);
			intent.setClassName(arr[0], arr[1]);
		} else {
			PackageManager pm = ctx.getPackageManager();
			intent = pm.getLaunchIntentForPackage(data);
		}

		return intent;
	}

	/**
	 * With no recent task, "pkg#Main" gives "pkg" and a bare "pkg" is returned unchanged.
	 */
	public String getApplicationPackage() {
		if (recentTask != null)
			return recentTask.baseIntent.getComponent().getPackageName();

		String[] arr = data.split("#");
		if (arr.length > 1)
			return arr[0];
		else
			return data;
	}

	/**
	 * Title becomes the app label, or "" if the package is gone. Icon is stored as "package#$id"
	 * with the resolved activity's icon resource id, which getIcon reads as a number; if the
	 * intent does not resolve, icon is left unchanged. Data and type are not set here.
	 */
	public void setApplication(Context ctx, ActivityManager.RecentTaskInfo recentTask) {
		PackageManager pm = ctx.getPackageManager();
		try {
			ApplicationInfo ai = pm.getApplicationInfo(recentTask.baseIntent.getComponent().getPackageName(), 0);
			title = pm.getApplicationLabel(ai);
		} catch (PackageManager.NameNotFoundException e) {
			title = "";
		}

		ResolveInfo ri = pm.resolveActivity(recentTask.baseIntent, PackageManager.MATCH_DEFAULT_ONLY);

		SLF.v("Launch: " + recentTask.baseIntent.getComponent() + " " + title + " " + ri);
		
		if (ri != null)
			icon = recentTask.baseIntent.getComponent().getPackageName() + "#$" + ri.getIconResource();
		
		this.recentTask = recentTask;
	}
	
	public ActivityManager.RecentTaskInfo getRecentTask() {
		return recentTask;
	}

	/**
	 * Action entries use their action's icon, launchpads a fixed drawable, and every other type a
	 * system frame drawable.
	 */
	public int getIconId() {
		return type == LaunchTypeEnum.ACTION ? ActionEnum.valueOf(data).getIcon()
				: (type == LaunchTypeEnum.LAUNCHPAD ? R.drawable.ic_launchpad : android.R.drawable.alert_dark_frame);
	}

	/**
	 * Null for non-action entries and for data naming no ActionEnum constant; the second case is
	 * also logged.
	 */
	public ActionEnum getAction() {
		ActionEnum ae = null;
		if (getType() == LaunchTypeEnum.ACTION) {
			try {
				ae = ActionEnum.valueOf(getData());
			} catch (Exception e) {
				SLF.e("Action mapping not found: " + getData(), e);
			}
		}
		return ae;
	}

	/**
	 * Creates the map on first use; a later value for the same key replaces the earlier one.
	 */
	public <T> void setProperty(LaunchPropertyKey<T> key, T value) {
		if (properties == null)
			properties = new HashMap<LaunchPropertyKey<?>, Object>();
		properties.put(key, value);
	}

	/**
	 * An absent map, an absent key or a stored null all give the key's default: an unset POSITION
	 * yields CENTER and FOLDERS_KEY a new empty set.
	 */
	public <T> T getProperty(LaunchPropertyKey<T> key) {
		T result = properties != null ? (T) properties.get(key) : null;
		if (result == null)
			result = key.getDefaultValue();
		return result;
	}

}
