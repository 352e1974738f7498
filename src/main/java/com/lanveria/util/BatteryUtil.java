/*
 * Starts a one-shot battery query by storing the Lua event name and registering a
 * BatteryLevelReceiver for ACTION_BATTERY_CHANGED. This broadcast is sticky, so the receiver gets
 * the current level right away and reports it back.
 */
package com.lanveria.util;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import com.lanveria.made.AppActivity;

public class BatteryUtil {
	static String strDicName;
	static int level;
	static String lastThreadName = "not init";

	public static void getBatteryLevel(String dicName)
	{
		BroadcastReceiver batteryLevelReceiver = new BatteryLevelReceiver();
        // The name has to be set before registering, because the receiver reads it when the
        // broadcast is delivered.
        strDicName = dicName;
        IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        AppActivity.mActivity.registerReceiver(batteryLevelReceiver, batteryLevelFilter);
	}
}
