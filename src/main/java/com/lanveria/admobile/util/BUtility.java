package com.lanveria.admobile.util;

import java.util.Calendar;
import java.util.HashMap;

public class BUtility {
	/** A JSON object's top-level values as strings; empty when the text is no JSON object. */
	public static HashMap<String, String> jsonToMap(String json) {
		return com.lanveria.payment.util.BUtility.jsonToMap(json);
	}

	/** The start (milliseconds) of the local day that is day days from today. */
	public static long getDayTimeStamp(int day) {
		Calendar calendar = Calendar.getInstance();
		// Example: day -1 gives yesterday's local midnight and day 0 today's. The day is added
		// before the time is cleared, so month and year ends roll over.
		calendar.add(Calendar.DAY_OF_YEAR, day);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}
}
