/*
 * Handles one battery-changed broadcast and unregisters itself at once, so later broadcasts are
 * ignored. It turns the level and scale extras into a percentage and caches it in
 * BatteryUtil.level, or -1 when the extras are invalid. It then posts a JSON event to the Lua
 * thread under the name held in BatteryUtil.strDicName.
 */
package com.lanveria.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.enginetcp.Game;

import java.util.TreeMap;

class BatteryLevelReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			context.unregisterReceiver(this);
			int rawlevel = intent.getIntExtra("level", -1);
			int scale = intent.getIntExtra("scale", -1);
			BatteryUtil.level = -1;
			if (rawlevel >= 0 && scale > 0) {
				// The percentage truncates, so rawlevel 45 with scale 50 gives 90, and 7 with 9
				// gives 77.
				final int level = rawlevel * 100 / scale;
				BatteryUtil.level = level;
				Game.mActivity.runOnLuaThread(new Runnable() {
					public void run() {
						TreeMap<String, Object> mapSend = new TreeMap<String, Object>();
						mapSend.put("Level", level);
						HandlerManager.getHandlerManager().luaCallEvent(BatteryUtil.strDicName, new JsonUtil(mapSend).toString());
					}
				});
			}
			else
			{
				// Invalid extras send null, also on the Lua thread.
				Game.mActivity.runOnLuaThread(new Runnable() {
					public void run() {
						HandlerManager.getHandlerManager().luaCallEvent(BatteryUtil.strDicName,  null);
					}
				});
			}
			BatteryUtil.lastThreadName  = Thread.currentThread().getName();
			
		} catch (Exception ex) {
		}
	}
}
