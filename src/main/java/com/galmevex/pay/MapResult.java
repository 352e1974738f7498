package com.galmevex.pay;

import java.util.Map;

public class MapResult {

	private final Map values;

	MapResult(Map map) {
		this.values = map;
	}

	public String getString(String key) throws PayException {
		String s = (String) values.get(key);
		if (s == null)
			throw new PayException(Client.C_JMT_INNER_ERROR, "key: " + key
					+ " not exsits");
		return s;
	}

	public int getInt(String key) throws PayException {
		Object value = values.get(key);
		if (value == null) {
			throw new PayException(Client.C_JMT_INNER_ERROR, "key: " + key
					+ " not exsits");
		}
		return (Integer) value;
	}

	public boolean getBoolean(String key) throws PayException {
		Object value = values.get(key);
		if (value == null) {
			throw new PayException(Client.C_JMT_INNER_ERROR, "key: " + key
					+ " not exsits");
		}
		return (Boolean) value;
	}

	@Override
	public String toString() {
		return "MapResult [map=" + values + "]";
	}
}
