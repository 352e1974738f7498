package com.galmevex.pay;

import android.content.Context;
import android.content.SharedPreferences;

class Prefs {

	private static SharedPreferences prefs;

	private static final String PREFS_NAME = "share";

	static void init(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, 0);
	}

	public static void putInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public static void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}
	
	public static void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public static int getInt(String key, int defaultValue) {
		return prefs.getInt(key, defaultValue);
	}

	public static String getString(String key, String defaultValue) {
		return prefs.getString(key, defaultValue);
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		return prefs.getBoolean(key, defaultValue);
	}
}
