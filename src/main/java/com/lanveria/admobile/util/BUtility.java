package com.lanveria.admobile.util;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class BUtility {
	/** A JSON object's top-level values as strings; empty when the text is no JSON object. */
	public static HashMap<String, String> jsonToMap(String json) {
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			JSONObject jo = new JSONObject(json);
			Iterator<String> keys = jo.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, jo.optString(key));
			}
		} catch (Exception e) {
			BDebug.d("jsonToMap", "no JSON object", e);
		}
		return map;
	}

	/** The start (milliseconds) of the local day that is day days from today. */
	public static long getDayTimeStamp(int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, day);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}
}
