package com.lanveria.admobile.util;

import android.content.Context;

import com.lanveria.admobile.ad.AdManager;
import com.lanveria.admobile.ad.inmob.InmobManager;
import com.lanveria.admobile.ad.mat.MatManager;
import com.lanveria.admobile.entity.AdTask;
import com.lanveria.admobile.entity.BasicMessageData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * Lua's ad reports (reportLanveriaAdEvent): each becomes a BasicMessageData that an AdTask queues
 * and sends on a free TaskThread; the ad SDKs (AdManager) hear the event too.
 */
public class AdReportManager {
	private static AdReportManager manager;

	private final Context context;
	private final ArrayList<TaskThread> threads = new ArrayList<TaskThread>();

	private AdReportManager(Context c) {
		// The application context is kept, so the singleton holds no Activity.
		context = c.getApplicationContext();
	}

	/**
	 * Later calls ignore c; the first caller's context is the one used.
	 */
	public static AdReportManager getInstance(Context c) {
		if (null == manager) {
			manager = new AdReportManager(c);
		}
		return manager;
	}

	/**
	 * json: the report's fields under their column names (server_url is where it goes), plus
	 * config_url (the ad server's config) and unit (the currency of amount). The record id is made
	 * here.
	 */
	public void report(String json) {
		// Missing keys leave fields null, and text that is no JSON object leaves all of them null.
		HashMap<String, String> map = BUtility.jsonToMap(json);
		BasicMessageData data = new BasicMessageData();
		data.triggerTimestamp = map.get("lts_at");
		data.sig = map.get("sig");
		data.deviceId = map.get("device_id");
		data.uid = map.get("uid");
		data.serverUrl = map.get("server_url");
		data.eventType = map.get("event_type");
		data.platformUid = map.get("platform_uid");
		data.clientIp = map.get("ip");
		data.appVersion = map.get("cli_verinfo");
		data.appOs = map.get("cli_os");
		data.deviceType = map.get("device_type");
		data.pixelInfo = map.get("pixel_info");
		data.netServicePro = map.get("isp");
		data.connNetType = map.get("nw_type");
		data.amount = map.get("amount");
		data.pmode = map.get("pmode");
		data.httpRef = map.get("httpRef");
		// A fresh UUID per call, so the same JSON reported twice queues two separate reports.
		data.recordId = UUID.randomUUID().toString();
		data.api = map.get("cli_api");
		data.androidId = map.get("androidId");
		data.macAddress = map.get("mac");
		data.gameTime = map.get("gameTime");
		// The SDKs get Lua's event name; AdTask maps it to the server's name later.
		tellAdManagers(data.eventType, map);
		TaskThread thread = freeThread();
		thread.setArgument(new AdTask(data, map.get("config_url"), map.get("unit")));
		thread.setRun(true);
	}

	private void tellAdManagers(String event, HashMap<String, String> map) {
		// Both SDKs get every event, and an unknown or null event goes to customEvent.
		AdManager[] managers = { InmobManager.getInstance(), MatManager.getInstance() };
		for (AdManager m : managers) {
			if (BRequestUtil.EVENT_START.equals(event)) {
				m.start(context, map);
			} else if (BRequestUtil.EVENT_REG.equals(event)) {
				m.register(context, map);
			} else if (BRequestUtil.EVENT_LOGIN.equals(event)) {
				m.login(context, map);
			} else if (BRequestUtil.EVENT_PLAY.equals(event)) {
				m.play(context, map);
			} else if (BRequestUtil.EVENT_PAY.equals(event)) {
				m.pay(context, map);
			} else {
				m.customEvent(context, map);
			}
		}
	}

	/** A TaskThread not running a task; a new one when all are busy. */
	private TaskThread freeThread() {
		// The first idle thread in creation order is reused. Nothing here removes threads, so the
		// list only grows.
		for (TaskThread thread : threads) {
			if (!thread.isRunning()) {
				return thread;
			}
		}
		TaskThread thread = new TaskThread(threads.size(), context);
		thread.setName("ad-report");
		// A daemon thread, so idle report threads do not keep the process alive.
		thread.setDaemon(true);
		// The thread is started before it has a task; report sets the task right after.
		thread.start();
		threads.add(thread);
		return thread;
	}
}
