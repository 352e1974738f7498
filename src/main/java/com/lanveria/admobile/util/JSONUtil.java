package com.lanveria.admobile.util;

import org.json.JSONArray;
import org.json.JSONException;

public class JSONUtil {
	public static JSONArray parseArray(String json) throws JSONException {
		// Throws JSONException when the text is not a JSON array.
		return new JSONArray(json);
	}
}
