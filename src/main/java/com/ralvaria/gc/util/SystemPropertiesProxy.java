package com.ralvaria.gc.util;

import android.content.Context;

import com.ralvaria.slf.SLF;

import java.lang.reflect.Method;

/** Reads a system property through the hidden android.os.SystemProperties. */
public class SystemPropertiesProxy {

	/** The property's value, "" when it is unset or can't be read. */
	public static String get(Context context, String key) {
		try {
			Class<?> systemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");
			Method get = systemProperties.getMethod("get", String.class);
			String value = (String) get.invoke(null, key);
			return value != null ? value : "";
		} catch (Exception e) {
			SLF.e("SystemPropertiesProxy.get " + key, e);
			return "";
		}
	}
}
