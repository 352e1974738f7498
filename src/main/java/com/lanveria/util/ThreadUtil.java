/*
 * Preloads game sounds on a background ThreadTask and then notifies Lua. doPreloadSound parses a
 * JSON string holding "music" and "effect" arrays of paths and passes each entry to the matching
 * AppActivity preload method. onAfterUIRun then queues the "preloadSound" Lua event and sends
 * message 1 to the game handler.
 */
package com.lanveria.util;

import android.content.Context;

import com.lanveria.app.common.OnThreadTask;
import com.lanveria.app.common.ThreadTask;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.enginetcp.Game;
import com.lanveria.made.AppActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThreadUtil {
	public Context context;
	
	public ThreadUtil() {
		
	}
	
	public ThreadUtil(Context context) {
		this.context = context;
	}
	
	public void doPreloadSound(final String soundJson) {
		ThreadTask.start(Game.mActivity, "", false, new OnThreadTask() {
			@Override
			public void onThreadRun() {
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(soundJson);
				} catch (JSONException e1) {
					// Unparseable JSON ends the background work without preloading anything.
					return;
				}
				try {
					// Both loops share one try block. A missing "music" key therefore also skips
					// every effect: {"effect":["a.ogg"]} preloads nothing.
					JSONArray jsonArrayMusic = jsonObject.getJSONArray("music");
					for (int i = 0; i < jsonArrayMusic.length(); i++) {
						String soundMusic = jsonArrayMusic.getString(i);
							// org.json returns a JSON null element as the string "null", so this
							// check skips null entries.
							if (!soundMusic.equals("null")) {
								AppActivity.preloadBackgroundMusic(soundMusic);
							}
					}
					
					JSONArray jsonArrayEffect = jsonObject.getJSONArray("effect");
					for (int j = 0; j < jsonArrayEffect.length(); j++) {
						String soundEffect = jsonArrayEffect.getString(j);
							if (!soundEffect.equals("null")) {
								AppActivity.preloadEffect(soundEffect);
							}
					}
				} catch (JSONException e) {
					
				}
			}

			@Override
			public void onAfterUIRun() {
				// The Lua event is posted to the Lua thread instead of being called from this
				// thread.
				Game.mActivity.runOnLuaThread(new Runnable() {
					@Override
					public void run() {
						HandlerManager.getHandlerManager().luaCallEvent("preloadSound", "");
					}
				});
				Game.getGameHandler().sendEmptyMessage(1);
			}

			@Override
			public void onUIBackPressed() {
				
			}
		});
	}
	
}
