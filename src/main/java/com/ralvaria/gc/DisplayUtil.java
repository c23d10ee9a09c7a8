/*
 * Returns a display's raw width and height, calling getRawWidth and getRawHeight through
 * reflection on API 13 and later and falling back to getWidth and getHeight otherwise. The method
 * lookups happen once and are cached in static fields.
 */
package com.ralvaria.gc;

import android.os.Build;
import android.view.Display;

import com.ralvaria.slf.SLF;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DisplayUtil {
	static final String TAG = "GestureControl";
	
	private static Method mGetRawW = null;
	private static Method mGetRawH = null;
	private static boolean initialized = false;
	/**
	 * initialized stays false when a lookup throws, so the next call tries again; below API 13 the
	 * fields stay null, which selects the fallback.
	 */
	private static void init() {
		if (!initialized) {
			try {
				if (Build.VERSION.SDK_INT >= 13) {
					mGetRawW = Display.class.getMethod("getRawWidth");
					mGetRawH = Display.class.getMethod("getRawHeight");
				}
				initialized = true;
			} catch (SecurityException e) {
				SLF.v("DisplayUtil.init SecurityException", e.getMessage());
			} catch (NoSuchMethodException e) {
				SLF.v("DisplayUtil.init NoSuchMethodException", e.getMessage());
			} catch (IllegalArgumentException e) {
				SLF.v("DisplayUtil.init IllegalArgumentException", e.getMessage());
			}
		}
	}
	public static int getWidth(Display display) {
		init();
			try {
				// Any reflection failure is printed and the method returns 0 instead of a size.
				return mGetRawW!=null ? (Integer) mGetRawW.invoke(display) : display.getWidth();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			return 0;
	}
	public static int getHeight(Display display) {
		init();
			try {
				// Same path as getWidth, using the cached height method.
				return mGetRawH!=null ? (Integer) mGetRawH.invoke(display) : display.getHeight();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			return 0;
	}
}
