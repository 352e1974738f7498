package com.lanveria.ddzcamera.utils;

import android.os.SystemClock;

public class ClickLimit {

	/** When the last click that was let through came; 0 before the first. */
	private static long lastClickTime = 0;

	/**
	 * True when this click comes less than ms after the last one let through, which is then
	 * ignored; otherwise the click is let through and its time kept.
	 */
	public static boolean mutipleClick(long ms) {
		long time = SystemClock.uptimeMillis();
		// Example: with ms 500, clicks at 1000, 1300 and 1600 let through 1000 and 1600. One time
		// is shared by every caller.
		if (lastClickTime != 0 && time - lastClickTime < ms) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
