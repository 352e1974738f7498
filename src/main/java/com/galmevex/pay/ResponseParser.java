package com.galmevex.pay;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ResponseParser {

	public static boolean toBoolean(String json) throws PayException {
		if (json == null) {
			return false;
		}

		throwIfError(json);
		return "true".equalsIgnoreCase(json.trim());
	}
	
	public static MapResult parseResponse(String jsonStr) throws PayException {
		Map map = new HashMap();
		throwIfError(jsonStr);

		try {
			JSONObject obj = (JSONObject) new JSONTokener(jsonStr).nextValue();
	
			for (Iterator it = obj.keys(); it.hasNext();) {
				String key = (String) it.next();
				map.put(key, obj.get(key));
			}
		} catch (JSONException e) {
			throw new PayException(Client.C_JMT_INNER_ERROR, "response: " + jsonStr
					+ " e: " + e.getMessage());
		} catch (Exception e) {
			throw new PayException(Client.C_JMT_INNER_ERROR, e.getMessage());
		}

		return new MapResult(map);
	}

	private static void throwIfError(String jsonStr) throws PayException {
		if (jsonStr == null ||
				!(jsonStr.contains("error")
				&& jsonStr.contains("code") && jsonStr
					.contains("message"))) {
			return;
		}

		try {
			JSONObject errorObj = (JSONObject) new JSONTokener(jsonStr).nextValue();

			if (errorObj.has("error")) {
				JSONObject error = errorObj.getJSONObject("error");
				if (error != null) {
					int code = error.getInt("code");
					String message = error.getString("message");

					throw new PayException(code, message);
				}
			}
		} catch (PayException e) {
			throw e;
		} catch (JSONException e) {
			throw new PayException(Client.C_JMT_INNER_ERROR, "response: " + jsonStr
					+ " e: " + e.getMessage());
		} catch (Exception e) {
			throw new PayException(Client.C_JMT_INNER_ERROR, e.getMessage());
		}
	}
}
