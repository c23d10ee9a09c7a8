/*
 * Wraps android.util.Log under one tag with static switches: raw() logs only with verboseRaw and
 * v() only with verbose, while d() and e() always log. Every logged message also goes to f(),
 * which appends a time-stamped entry to a file writer only when dumpToFile is set; init() opens
 * that writer.
 */
package com.ralvaria.slf;

import android.content.Context;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SLF {
	private static final String TAG = "GestureControl";

	public static boolean verboseRemote = true;
	public static boolean verboseRaw = false;
	public static boolean verbose = false;
	public static boolean ping = false;
	 private static boolean dumpToFile = false;



	public static void raw(String log) {
		if (verboseRaw) {
			Log.v(TAG, log);
			f(log);
		}
	}

	public static void raw(String log, String log2) {
		if (verboseRaw) {
			Log.v(TAG, log + log2);
			f(log + log2);
		}
	}

	public static void raw(String log, Object log2) {
		if (verboseRaw) {
			Log.v(TAG, log + log2);
			f(log + log2);
		}
	}

	public static void v(String log) {
		if (verbose) {
			Log.v(TAG, log);
			f(log);
		}
	}

	public static void v(String log, String log2) {
		if (verbose) {
			Log.v(TAG, log + log2);
			f(log + log2);
		}
	}

	/**
	 * Joins the arguments with ", " after the prefix, so v("a=", 1, 2) logs "a=1, 2". A call with
	 * one Object argument picks the non-varargs overload instead.
	 */
	public static void v(String log, Object... args) {
		if (verbose) {
			String st = "";
			boolean s = true;
			for (Object o : args) {
				if(s) {
					s=false;
					st += o;
				}else {
					st += ", " + o;
				}
				
			}
			Log.v(TAG, log + st);
			f(log + st);
		}
	}

	public static void d(String log) {
		Log.d(TAG, log);
		f(log);
	}

	public static void v(String log, int log2) {
		if (verbose) {
			Log.v(TAG, log+log2);
			f(log + log2);
		}
	}

	public static void v(String log, Object log2) {
		if (verbose) {
			Log.v(TAG, log + log2);
			f(log + log2);
		}
	}

	// 记录错误日志
	public static void e(String log, Throwable err) {
		Log.e(TAG, log, err);
		f(log, err);
	}

	public static void e(String log) {
		Log.e(TAG, log);
		f(log);
	}

	/** The touch device listing, line by line, as read at device detection. */
	public static void devices(String log, String log2) {
		d(log, log2);
	}

	public static void d(String log, String log2) {
		Log.d(TAG, log+log2);
		f(log+log2);
	}

	private static PrintWriter pw;

	
	/**
	 * Write failures, including a writer that init() never opened, are caught and sent to Log.e
	 * instead.
	 */
	public static synchronized void f(String log) {
		if(dumpToFile) {
		try {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			pw.println("timestamp:" + sf.format(new Date()));
			pw.println(log);
			pw.flush();
		} catch (Exception e) {
			Log.e(TAG, "SLF.init", e);
		}
		}
	}

	public synchronized static void f(String log, Throwable err) {
		if(dumpToFile) {
		try {
			// Calling the synchronized f(String) from here reenters the same class lock, so the
			// entry and its stack trace stay together.
			f(log);
			err.printStackTrace(pw);
			pw.flush();
		} catch (Exception e) {
			Log.e(TAG, "SLF.init", e);
		}
		}
	}
	
	public static void init(Context context) {
		if(dumpToFile) {
		try {
			if (pw != null) {
				pw.close();
			}
			// The hour stamp in the name means a reopen within the same hour appends to the
			// existing file, while one in a later hour starts a new file.
			SimpleDateFormat sff = new SimpleDateFormat("yyyy-MM-dd_HH");
			FileOutputStream fos = context.openFileOutput(
					"gestureControlError.log" + sff.format(new Date()),
					Context.MODE_APPEND);
			pw = new PrintWriter(fos);
		} catch (Exception e) {
			Log.e(TAG, "SLF.init", e);
		}

	}
        }
}
