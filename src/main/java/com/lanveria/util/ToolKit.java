package com.lanveria.util;

import android.content.Intent;
import android.provider.Settings;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.enginetcp.Game;

import java.util.TreeMap;

public class ToolKit {

	/** Answers Lua under GetNetworkAvailability with {"Availability":1} or 0. */
	public static void GetNetworkAvailability() {
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		// Any connected type, Wi-Fi or mobile, counts as 1.
		map.put("Availability", NetworkUtil.getNetworkType(Game.mActivity) == NetworkUtil.NETWORK_NONE ? 0 : 1);
		HandlerManager.getHandlerManager().luaCallEvent(HandlerManager.kGetNetworkAvailability, new JsonUtil(map).toString());
	}

	/** Answers Lua under GetNetworkActivity with the connection's type, see NetworkUtil. */
	public static void GetNetworkActivity() {
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		// Type is the raw 0 to 4 code from NetworkUtil, so the Lua side must use the same
		// numbering.
		map.put("Type", NetworkUtil.getNetworkType(Game.mActivity));
		HandlerManager.getHandlerManager().luaCallEvent(HandlerManager.kGetNetworkActivity, new JsonUtil(map).toString());
	}

	/** Opens the system's network settings. */
	public static void setNetworkMethod() {
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Game.mActivity.startActivity(intent);
	}
}
