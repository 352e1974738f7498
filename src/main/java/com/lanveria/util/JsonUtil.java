package com.lanveria.util;

import java.util.Map;

import org.json.JSONObject;

/**
 * A JSON object made from a map, in the map's own key order.
 */
public class JsonUtil {
	private final JSONObject json;

	public JsonUtil(Map<String, ?> map) {
		json = new JSONObject(map);
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
