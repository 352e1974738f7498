package com.lanveria.admobile.util;

import android.util.Log;

/**
 * The ad reports' log.
 */
public class BDebug {
	public static void d(String tag, String msg) {
		// String.valueOf turns a null msg into "null", because Log rejects a null message.
		Log.d(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg, Throwable tr) {
		Log.d(tag, String.valueOf(msg), tr);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}
}
