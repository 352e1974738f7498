/*
 * Writes a map of typed values into a named private SharedPreferences file and reads the whole
 * file back as a map. Both methods look up the file through the stored Context on every call.
 */
package com.lanveria.admobile.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * 修改本地文件操作类
 * */
public class SharePreferenceUtil {
	public Context context;

	/** 构造函数
	 * @param context
	 */
	public SharePreferenceUtil(Context context) {
		this.context = context;
	}

	/**修改本地文件
	 * @param filename
	 * @param map
	 * @return 成功返回true 否则返回false
	 */
	public boolean saveSharePreference(String filename,
			Map<String, Object> map) {
		SharedPreferences preferences = context.getSharedPreferences(filename,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Values that are not Boolean, Integer, Float, Long or String, null included, are skipped.
		// Such a value is not written and does not remove an existing key.
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();
			if (value instanceof Boolean) {
				editor.putBoolean(key, (Boolean) value);
			} else if (value instanceof Integer) {
				editor.putInt(key, (Integer) value);
			} else if (value instanceof Float) {
				editor.putFloat(key, (Float) value);

			} else if (value instanceof Long) {
				editor.putLong(key, (Long) value);

			} else if (value instanceof String) {
				editor.putString(key, (String) value);
			}

		}
		// commit writes synchronously and reports success. Keys absent from the map keep their old
		// values, since the editor is never cleared.
		return editor.commit();
	}

	/**获取本地文件
	 * @param filename
	 */
	public Map<String, ?> getSharePreference(String filename){
		SharedPreferences preferences = context.getSharedPreferences(filename,
				Context.MODE_PRIVATE);
		return preferences.getAll();
	}
}
