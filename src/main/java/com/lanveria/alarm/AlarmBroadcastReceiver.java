/*
 * Receives the alarm broadcasts built by AlarmHelper and reads the integer type from the extras.
 * For the bankrupt-allowance type it posts a notification from the tips, title and content strings
 * stored alongside. Other types, missing extras and any exception are ignored silently.
 */
package com.lanveria.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanveria.alarm.notification.NotificationHelper;

public class AlarmBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			if (intent != null) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					// A missing type key reads as 0, which matches no case and falls to default.
					switch (bundle.getInt(AlarmConstants.INTENT_TYPE)) {
					case AlarmConstants.TYPE_BANKRUPT_ALLOWANCE:
						//破产补助
						notifyBankruptAllowance(context, bundle);
						break;

					default:
						break;
					}
				}
			}
		} catch (Exception exception) {
		}
	}
	
	
	/**
	 * 通知用户，允许领取破产补助，传递保存的相关的变量。
	 * 
	 * @param context 上下文环境
	 * @param bundle 保存的相关数据
	 */
	private void notifyBankruptAllowance(Context context, Bundle bundle) {
		String tips = bundle.getString(AlarmConstants.BUNDLE_KEY_TIPS);
		String title = bundle.getString(AlarmConstants.BUNDLE_KEY_TITLE);
		String content = bundle.getString(AlarmConstants.BUNDLE_KEY_CONTENT);
		// All three strings must be non-empty; otherwise no notification is shown.
		if (!TextUtils.isEmpty(tips) && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
			NotificationHelper.notifyDefaultBankrupt(context,
					tips, 
					title,
					content
					);
		}
	}
}
