/*
 * Schedules and cancels one-shot alarms that deliver a broadcast to AlarmBroadcastReceiver.
 * createBroadcastIntent builds the explicit intent with the fixed action and optional extras.
 * setBroadcastAlarm wraps that intent in a PendingIntent and sets it on the elapsed-realtime
 * clock, relative to now. The bankrupt-allowance set and cancel calls use the same request code
 * and intent shape, so the cancel matches the alarm set earlier.
 */
package com.lanveria.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

public class AlarmHelper {

	/**
	 * The parameter named triggerAtTime is passed on as an offset from now, not as an absolute
	 * time.
	 */
	public static void setBroadcastAlarm(Context context, long triggerAtTime, Bundle bundle, int requestCode, int flag) {
		Intent intent = createBroadcastIntent(context, bundle);
		setBroadcastAlarm(context, triggerAtTime, intent, requestCode, flag);
	}
	
	/**
	 * 通过广播的定时提醒实现的启动。
	 * 
	 * @param context 上下文环境
	 * @param elapsedRealtimeOffset 与当前时间的偏移量，这里传递的是毫秒值的偏移量
	 * @param intent 意图信息，开发者自己决定
	 * @param requestCode 意图请求码，开发者自己决定
	 * @param flag 意图标志，开发者自己决定
	 */
	public static void setBroadcastAlarm(Context context, long elapsedRealtimeOffset, Intent intent, int requestCode, int flag) {
		AlarmManager mAlarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, flag);
		if (pendingIntent != null) {
			// ELAPSED_REALTIME counts from boot and does not wake the device. For example, an
			// offset of 60000 fires about one minute after this call. Setting again with an equal
			// PendingIntent replaces the earlier alarm.
			mAlarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + elapsedRealtimeOffset, pendingIntent);
		}
	}

	public static void cancelBroadcastAlarm(Context context, Intent intent, int requestCode, int flag) {
		AlarmManager mAlarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// The intent must match the one used when setting, with the same component, action and
		// request code; extras do not count. With FLAG_NO_CREATE a missing match yields null, and
		// nothing is cancelled.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, flag);
		if (pendingIntent != null) {
			mAlarmManager.cancel(pendingIntent);
		}
	}
	
	/**
	 * 创建意图的固定函数
	 * 
	 * @param context 上下文环境
	 * @param bundle 意图可携带的信息，如果有需要，可以传递相关数据
	 * @return 返回创建好的意图信息
	 */
	public static Intent createBroadcastIntent(Context context, Bundle bundle) {
		Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
		// The fixed action lets the cancel path build an equal intent without the original extras.
		intent.setAction(AlarmConstants.LANVERIA_ACTION_ALARM);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		
		return intent;
	}
	
	/**
	 * 设置破产补助的闹钟，这里是全部采用的广播的意图信息
	 * 
	 * @param context 上下文环境
	 * @param tips 提示文案
	 * @param title 标题文案
	 * @param content 内容文案
	 * @param elapsedRealtimeOffset 与当前时间的偏移量，这里传递的是毫秒值的偏移量
	 */
	public static void setBankruptAllowanceAlarm(Context context, String tips, String title, String content, long elapsedRealtimeOffset) {
		Bundle bundle = new Bundle();
		bundle.putString(AlarmConstants.BUNDLE_KEY_TIPS, tips);
		bundle.putString(AlarmConstants.BUNDLE_KEY_TITLE, title);
		bundle.putString(AlarmConstants.BUNDLE_KEY_CONTENT, content);
		bundle.putInt(AlarmConstants.INTENT_TYPE, AlarmConstants.TYPE_BANKRUPT_ALLOWANCE);
		
		Intent intent = createBroadcastIntent(context, bundle);
		
		// FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so only
		// the latest tips, title and content are delivered.
		setBroadcastAlarm(context, elapsedRealtimeOffset, intent, AlarmConstants.REQUEST_CODE_BROADCAST, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	/**
	 * 取消破产补助的闹钟，这里是全部采用的广播的意图信息
	 * 
	 * @param context 上下文环境
	 */
	public static void cancelBankruptAllowanceAlarm(Context context) {
		// No bundle is needed here, because extras are ignored when PendingIntents are matched.
		Intent intent = createBroadcastIntent(context, null);
		
		cancelBroadcastAlarm(context, intent, AlarmConstants.REQUEST_CODE_BROADCAST, PendingIntent.FLAG_NO_CREATE);
	}
}
