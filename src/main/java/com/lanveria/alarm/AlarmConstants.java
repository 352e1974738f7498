/*
 * Shared keys and codes that link AlarmHelper, which packs the alarm intent, and
 * AlarmBroadcastReceiver, which unpacks it. They cover the action, the extras keys, the type
 * values and the PendingIntent request code.
 */
package com.lanveria.alarm;

/**
 * 定时提醒，默认Broadcast
 */
public class AlarmConstants {
	/** 意图Action */
	public static final String LANVERIA_ACTION_ALARM = "com.lanveria.action.Alarm";
	/** 意图的类型 */
	public static final String INTENT_TYPE = "type";
	/** 时间提醒类型：破产补助 */
	public static final int TYPE_BANKRUPT_ALLOWANCE = 1;
	/** 个推（Getui）载荷字符串类型 */
	public static final int TYPE_GETUI_PAYLOAD_STRING = 2;
	/** 个推（Getui）载荷Json类型 */
	public static final int TYPE_GETUI_PAYLOAD_JSON = 3;
	/**
	 * Upper bound of the type values set aside for Getui payloads.
	 */
	public static final int TYPE_GETUI_PAYLOAD_RESERVED_MAX = 10;
	/** Tips */
	public static final String BUNDLE_KEY_TIPS = "tips";
	/** 标题 */
	public static final String BUNDLE_KEY_TITLE = "title";
	/** 内容 */
	public static final String BUNDLE_KEY_CONTENT = "content";
	/** 意图请求码 */
	public static final int REQUEST_CODE_BROADCAST = 1;
}
