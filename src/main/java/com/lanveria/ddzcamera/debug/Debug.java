/*
 * Measures wall-clock time between paired begin and end calls, keyed by an integer block id, and
 * logs it only when Config.isDebug is set.
 */
package com.lanveria.ddzcamera.debug;

import android.util.Log;
import android.util.SparseArray;

import com.lanveria.ddzcamera.Config;

public class Debug {
	private static final String TAG = "Debug";
	/**
	 * Key -1 holds the default block used by the no-argument overloads, so begin(-1) shares it.
	 */
	private static SparseArray<Long> timeCollector = new SparseArray<Long>();

	public static void begin() {
		if (Config.isDebug) {
			timeCollector.put(-1, Long.valueOf(System.currentTimeMillis()));
		}
	}

	public static void begin(int block) {
		if (Config.isDebug) {
			timeCollector.put(block, Long.valueOf(System.currentTimeMillis()));
		}
	}

	public static void end() {
		if (Config.isDebug) {
			Long beginTime = timeCollector.get(-1);
			// An end without a matching begin logs nothing; the start time stays stored, so
			// repeated end calls measure from the same begin.
			if (beginTime != null) {
				long costTime = System.currentTimeMillis() - beginTime;
				Log.i(TAG, "默认代码块" + costTime + "毫秒");
			}
		}
	}

	public static void end(int block) {
		if (Config.isDebug) {
			Long beginTime = timeCollector.get(block);
			if (beginTime != null) {
				long costTime = System.currentTimeMillis() - beginTime;
				Log.i(TAG, "代码块 " + block + " 耗时" + costTime + "毫秒");
			}
		}
	}

}
