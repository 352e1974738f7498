package com.lanveria.admobile.service;

import android.content.Context;

import com.lanveria.admobile.util.SharePreferenceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Saves the ad reports' values in the preferences file "ad_config", beside what getHttpConfig saves.
 */
public class CommitManager {
	public static void saveValue(Context context, String key, Object value) {
		// The single pair is wrapped because saveSharePreference takes a map.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(key, value);
		new SharePreferenceUtil(context).saveSharePreference("ad_config", map);
	}
}
