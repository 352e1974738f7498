/*
 * Shares the app's own APK file through ACTION_SEND, preferring activities whose class name
 * contains "bluetooth". isAndroidBluetoothAppExist queries matching activities once and caches the
 * Bluetooth ones in a static list. sendApkByBluetooth checks that cache first, launches the first
 * cached activity directly, and otherwise falls back to a plain send intent.
 */
package com.lanveria.bluetooth;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class BluetoothHelper {
	/**
	 * Null until the first existence check; afterwards it is never rebuilt, so the first query's
	 * result lasts as long as the class stays loaded.
	 */
	private static List<ResolveInfo> cacheInfos = null;

	/**
	 * 发送apk
	 */
	public static void sendApk(Context context) {
		// getPackageResourcePath gives the path of the installed APK file.
		String apkPath = context.getApplicationContext()
				.getPackageResourcePath();
		Intent intent = getSendApkIntent(context, apkPath);
		// Started without a chooser, so this throws if no activity handles it; sendApkByBluetooth
		// catches that.
		context.startActivity(intent);
	}

	/**
	 * 发送apk
	 */
	public static void sendApkByBluetooth(Context context) {
		if (isAndroidBluetoothAppExist(context)) {
			String apkPath = context.getApplicationContext()
					.getPackageResourcePath();
			// The break means only the first entry is launched, which is an "android" one whenever
			// any exists.
			for (ResolveInfo reInfo : cacheInfos) {
				String activityName = reInfo.activityInfo.name;
				String pkgName = reInfo.activityInfo.packageName;
				Intent launchIntent = new Intent();
				launchIntent.setComponent(new ComponentName(pkgName,
						activityName));
				launchIntent.setAction(Intent.ACTION_SEND);
				launchIntent.setType("*/*");
				launchIntent.putExtra(Intent.EXTRA_STREAM,
						Uri.fromFile(new File(apkPath)));
				context.startActivity(launchIntent);
				break;
			}
		} else {
			try {
				sendApk(context);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 发送intent
	 */
	public static Intent getSendApkIntent(Context context, String apkPath) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("*/*");
		intent.putExtra(Intent.EXTRA_STREAM,
				Uri.fromFile(new File(apkPath)));
		return intent;
	}

	/**
	 * 判断系统是否存在处理发送apk的activity
	 */
	public static boolean isAndroidBluetoothAppExist(Context context) {
		if (cacheInfos == null) {
			cacheInfos = new LinkedList<ResolveInfo>();
			String apkPath = context.getApplicationContext()
					.getPackageResourcePath();
			Intent searchSendIntent = getSendApkIntent(context, apkPath);
			List<ResolveInfo> resolveInfos = context.getPackageManager()
					.queryIntentActivities(searchSendIntent,
							PackageManager.MATCH_DEFAULT_ONLY);
			List<ResolveInfo> onlyBluetoothInfos = new LinkedList<ResolveInfo>();
			if (resolveInfos.size() > 0) {
				for (ResolveInfo reInfo : resolveInfos) {
					// Names containing both "bluetooth" and "android" go straight into the cache;
					// other Bluetooth ones are appended after them, so they rank lower.
					if (reInfo.activityInfo.name.contains("bluetooth")) {
						if (reInfo.activityInfo.name.contains("android")) {
							cacheInfos.add(reInfo);
						} else {
							onlyBluetoothInfos.add(reInfo);
						}
					}
				}
				cacheInfos.addAll(onlyBluetoothInfos);
			}
		}
		return cacheInfos.size() > 0;
	}
}
