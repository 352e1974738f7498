/*
 * Posts and clears status-bar notifications that reopen the Game activity, and reports to Umeng
 * how the game was opened from them. The bankrupt notifier always uses id 1 and tags its launch
 * intent with "from"=2. The payload notifier uses a caller-chosen id and tags its intent with
 * "from"=1. When the activity later receives that intent, umengNotification reads the tag back and
 * logs the matching open event. Sound and vibration follow the device ringer mode at the moment of
 * posting.
 */
package com.lanveria.alarm.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;

import com.lanveria.admobile.R;
import com.lanveria.enginetcp.Game;
import com.lanveria.entity.statistics.Umeng;

public class NotificationHelper {

	public static void notifyDefaultBankrupt(Context context,String tickerText,String contentTitle,String contentText){
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.ic_launcher,tickerText, System.currentTimeMillis());

		notification.flags = Notification.FLAG_AUTO_CANCEL;

		RingtoneManager ringtonemanager = new RingtoneManager(context);

		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		int currentRingMode  = audio.getRingerMode();

		// Sound is added only in normal ringer mode, and vibration in normal or vibrate mode, so
		// silent mode gives a notification with neither.
		if(currentRingMode==AudioManager.RINGER_MODE_NORMAL){
			notification.sound = ringtonemanager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			// Android reads this array as alternating off/on times in milliseconds: start at once,
			// vibrate 500, pause 100, vibrate 400.
			notification.vibrate = new long[] { 0, 500, 100, 400 };
		}
		else if(currentRingMode==AudioManager.RINGER_MODE_VIBRATE){
			notification.vibrate = new long[] { 0, 500, 100, 400 };
		}

		Intent intent = new Intent(context,Game.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Tag 2 is the value umengNotification maps to the alarm-notification open event.
		intent.putExtra("from", 2);

		PendingIntent actIntent = PendingIntent.getActivity(context, 1, intent, 0);
		notification.setLatestEventInfo(context,contentTitle,contentText , actIntent);

		// The fixed id 1 means a later bankrupt notice replaces the visible one, and
		// cancelNotifyDefaultBankrupt removes it with the same id.
		mNotificationManager.notify(1,notification);

	}

	public static void cancelNotifyDefaultBankrupt(Context context){
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(1);
	}

	public static void notifyDefaultGetuiPayload(Context context,String tickerText,String contentTitle,String contentText,int notificationID){

		// Asks for both sound and vibration; the ringer mode can still suppress either one.
		notifyDefaultGetuiPayload(context, tickerText, contentTitle, contentText, true, true, notificationID);

	}

	/**
	 * ring and vibrate can only remove effects the ringer mode already allows, e.g. ring=true in
	 * vibrate mode still gives no sound.
	 */
	public static void notifyDefaultGetuiPayload(Context context,String tickerText,String contentTitle,String contentText,boolean ring,boolean vibrate,int notificationID){

		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.ic_launcher,tickerText, System.currentTimeMillis());

		notification.flags = Notification.FLAG_AUTO_CANCEL;

		RingtoneManager ringtonemanager = new RingtoneManager(context);

		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		int currentRingMode  = audio.getRingerMode();

		if(currentRingMode==AudioManager.RINGER_MODE_NORMAL){
			if(ring){
				notification.sound = ringtonemanager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			}
			if(vibrate){
				notification.vibrate = new long[] { 0, 500, 100, 400 };
			}

		}
		else if(currentRingMode==AudioManager.RINGER_MODE_VIBRATE){
			if(vibrate){
				notification.vibrate = new long[] { 0, 500, 100, 400 };
			}
		}

		Intent intent = new Intent(context,Game.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("from", 1);

		// notificationID serves as both the pending-intent request code and the notification id,
		// so each id gets its own intent and posting again with the same id replaces that
		// notification.
		PendingIntent actIntent = PendingIntent.getActivity(context, notificationID, intent, 0);
		notification.setLatestEventInfo(context,contentTitle,contentText , actIntent);

		mNotificationManager.notify(notificationID,notification);

	}

	public static void cancelNotifyDefaultGetuiPayload(Context context,int notificationID){
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(notificationID);
	}

	public static void cancelAllNotify(Context context){
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
	}

	/**
	 * Sends the push-open event now if a game session is valid, otherwise hands it to
	 * Umeng.pushDelayTask.
	 */
	private static void umengOpenGameByPush(){

		if (Umeng.isGameSessionValid()) {
			Umeng.eventId(Game.mActivity, "OpenGameByPush");
		}else{
			Umeng.pushDelayTask("OpenGameByPush");
		}

	}

	private static void umengOpenGameByAlarm(){

		if (Umeng.isGameSessionValid()) {
			Umeng.eventId(Game.mActivity, "OpenGameByAlarmNotifi");
		}else{
			Umeng.pushDelayTask("OpenGameByAlarmNotifi");
		}

	}

	/**
	 * Maps the "from" extra to an event: 1 logs a push open and 2 logs an alarm-notification open.
	 * 0, which is the default when the extra is absent, or any other value logs nothing. Any
	 * exception, such as one from an intent without extras, is caught and dropped.
	 */
	public static void umengNotification(Activity act,Intent data){

		try {
			if (data!=null){  

				Bundle bundle = data.getExtras();
				int from = bundle.getInt("from", 0);
				switch (from) {
				case 1://推送
					umengOpenGameByPush();
					break;
				case 2://破产
					umengOpenGameByAlarm();
				}
			}

		} catch (Exception e) {   

		} 
	}

}
