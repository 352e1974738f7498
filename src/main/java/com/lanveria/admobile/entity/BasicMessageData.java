package com.lanveria.admobile.entity;

/**
 * One ad report; AdDataBaseManager keeps it in the table httpdata under the column names noted.
 */
public class BasicMessageData {
	/**
	 * A trailing name is the httpdata column and POST key where it differs from the field.
	 */
	public String triggerTimestamp; // lts_at
	public String sig;
	public String deviceId; // device_id
	public String uid;
	public String serverUrl; // server_url
	public String eventType; // event_type
	public String platformUid; // platform_uid
	public String clientIp; // ip
	public String appVersion; // cli_verinfo
	public String appOs; // cli_os
	public String deviceType; // device_type
	public String pixelInfo; // pixel_info
	public String netServicePro; // isp
	public String connNetType; // nw_type
	public String amount;
	public String rate;
	public String pmode;
	public String httpRef;
	/**
	 * AdReportManager sets this to a random UUID, and queue deletes match on it.
	 */
	public String recordId;
	public String api; // cli_api
	public String androidId;
	public String macAddress; // mac
	public String gameTime;
}
