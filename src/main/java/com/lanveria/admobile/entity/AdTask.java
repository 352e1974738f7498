package com.lanveria.admobile.entity;

import android.content.Context;
import android.text.TextUtils;

import com.lanveria.admobile.db.AdDataBaseManager;
import com.lanveria.admobile.util.BRequestUtil;
import com.lanveria.admobile.util.Constant;
import com.lanveria.admobile.util.SharePreferenceUtil;
import com.lanveria.payment.util.BHttpRequest;

import java.util.HashMap;

/**
 * One ad report, run by TaskThread. execute() queues the report and sends it; offLineTask() sends
 * what the queue holds. A report the ad server took (HTTP 200) leaves the queue; any other stays
 * for the next send.
 */
public class AdTask {
	/**
	 * Must be set before execute or offLineTask, because both use it for the database and the
	 * requests.
	 */
	public Context context;
	/** Set for a task that only sends the queue. */
	public boolean offLineFlag;

	private final BasicMessageData data;
	private final String configUrl;
	private final String unit;

	/** configUrl: the ad server's config; unit: the currency of data.amount (none: no rate). */
	public AdTask(BasicMessageData data, String configUrl, String unit) {
		this.data = data;
		this.configUrl = configUrl;
		this.unit = unit;
	}

	/**
	 * Takes the server's event names and the unit's rate, queues the report and sends it; once the
	 * server took it, the reports still queued go too.
	 */
	public void execute() {
		// This runs first so serverEventName below sees the event names the config puts in
		// Constant.
		BRequestUtil.getHttpConfig(context, configUrl);
		data.eventType = serverEventName(data.eventType);
		// With no unit, rate stays as the report came in; AdReportManager leaves it null.
		if (!TextUtils.isEmpty(unit)) {
			data.rate = rate(unit);
		}
		AdDataBaseManager db = AdDataBaseManager.getInstance(context);
		// The report is queued before sending, so a failed send leaves it for a later offLineTask.
		db.insert(data);
		if (send(data)) {
			// It is deleted before offLineTask, so this report is not sent a second time with the
			// queue.
			db.delete(data.recordId);
			offLineTask();
		}
	}

	public void offLineTask() {
		AdDataBaseManager db = AdDataBaseManager.getInstance(context);
		// Each queued report gets one try per call, and failures stay for the next call.
		for (BasicMessageData queued : db.queryReportData()) {
			if (send(queued)) {
				db.delete(queued.recordId);
			}
		}
	}

	/** Lua's event name (BRequestUtil.EVENT_*) as the server calls it; others stay as they are. */
	private static String serverEventName(String event) {
		if (BRequestUtil.EVENT_START.equals(event)) {
			return Constant.EVENT_START;
		} else if (BRequestUtil.EVENT_REG.equals(event)) {
			return Constant.EVENT_REG;
		} else if (BRequestUtil.EVENT_LOGIN.equals(event)) {
			return Constant.EVENT_LOGIN;
		} else if (BRequestUtil.EVENT_PLAY.equals(event)) {
			return Constant.EVENT_PLAY;
		} else if (BRequestUtil.EVENT_PAY.equals(event)) {
			return Constant.EVENT_PAY;
		} else if (BRequestUtil.EVENT_CUSTOM.equals(event)) {
			return Constant.EVENT_CUSTOM;
		}
		return event;
	}

	/** The rate already fetched for unit, else the one at the config's rate_url ("0" when none). */
	private String rate(String unit) {
		// A cached rate skips the network call.
		String rate = Constant.rateMap.get(unit);
		if (rate == null) {
			Object url = new SharePreferenceUtil(context).getSharePreference("ad_config").get("rate_url");
			// The fallback is the rate_url saved in the "ad_config" preferences.
			rate = BRequestUtil.getRateInfoFromWeb(context, (String) url, unit);
		}
		return rate;
	}

	/** POSTs the report to its server under the column names; true when the server took it. */
	private boolean send(BasicMessageData d) {
		// The keys match the httpdata columns in AdDbHelper.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("lts_at", d.triggerTimestamp);
		params.put("sig", d.sig);
		params.put("device_id", d.deviceId);
		params.put("uid", d.uid);
		params.put("server_url", d.serverUrl);
		params.put("event_type", d.eventType);
		params.put("platform_uid", d.platformUid);
		params.put("ip", d.clientIp);
		params.put("cli_verinfo", d.appVersion);
		params.put("cli_os", d.appOs);
		params.put("device_type", d.deviceType);
		params.put("pixel_info", d.pixelInfo);
		params.put("isp", d.netServicePro);
		params.put("nw_type", d.connNetType);
		params.put("amount", d.amount);
		params.put("rate", d.rate);
		params.put("pmode", d.pmode);
		params.put("httpRef", d.httpRef);
		params.put("recordId", d.recordId);
		params.put("cli_api", d.api);
		params.put("androidId", d.androidId);
		params.put("mac", d.macAddress);
		params.put("gameTime", d.gameTime);
		// Each report goes to its own serverUrl, so queued reports reach the server they were made
		// for.
		HashMap<String, Object> ret = BHttpRequest.requestPost(context, d.serverUrl, params);
		// Only an Integer 200 under "code" counts as taken. Any other status, or a missing code,
		// keeps the report queued.
		return Integer.valueOf(200).equals(ret.get("code"));
	}
}
