package com.lanveria.util;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object made from a map, in the map's own key order.
 */
public class JsonUtil {
	private final JSONObject json;

	public JsonUtil(Map<String, ?> map) {
		json = new JSONObject(map);
	}

	/** Adds key, after the map's keys. */
	public void put(String key, Object value) {
		try {
			// JSONException, for example for a NaN or infinite number, is rethrown unchecked so
			// callers need no throws clause.
			json.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
