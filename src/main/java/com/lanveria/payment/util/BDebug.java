package com.lanveria.payment.util;

import android.util.Log;

/**
 * The pay library's log: it prints only while BConstant.DEBUG_IS_PRINT_LOG is set (initUnipay's
 * "isPrintLog" = "1").
 */
public class BDebug {
	/**
	 * The tag used by the overloads that take none.
	 */
	private static final String TAG = "BPay";

	public static void d(String tag, String msg) {
		if (BConstant.DEBUG_IS_PRINT_LOG) {
			// String.valueOf logs a null message as "null", since Log's calls do not accept null.
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (BConstant.DEBUG_IS_PRINT_LOG) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void w(String tag, String msg) {
		if (BConstant.DEBUG_IS_PRINT_LOG) {
			Log.w(tag, String.valueOf(msg));
		}
	}

	/** Logs where it was called from. */
	public static void printStackTrace() {
		if (BConstant.DEBUG_IS_PRINT_LOG) {
			// The Throwable is built only to capture the current stack; it is never thrown.
			Log.d(TAG, Log.getStackTraceString(new Throwable("stack trace")));
		}
	}
}
