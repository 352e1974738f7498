package com.galmevex.pay;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class NetworkUtil {

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo networkInfo = getActiveNetworkInfo(context);
		// This is false when no network is active at all.
		return networkInfo != null && networkInfo.isConnected();
	}
	
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			// Every network is checked, not just the active one, so Wi-Fi counts even while
			// another network is the default.
			NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
			if (networkInfos != null) {
				for (NetworkInfo networkInfo : networkInfos) {
					String typeName = networkInfo.getTypeName();
					// The type name is compared exactly and case-sensitively with "WIFI".
					if (typeName.equals("WIFI") && networkInfo.isConnected()) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * 判断当前网络是否是移动网络
	 */
	public static boolean isMobileConnected(Context context) {
		NetworkInfo networkInfo = getActiveNetworkInfo(context);
		return networkInfo != null && 
			   networkInfo.getType() == ConnectivityManager.TYPE_MOBILE && 
			   networkInfo.isConnected();
	}

	public static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This returns null when no network is active, so callers must check.
		return manager.getActiveNetworkInfo();
	}
}
