package com.lanveria.admobile.util;

import java.util.HashMap;

/**
 * The ad server's names for the events (getHttpConfig replaces them; until then Lua's own names),
 * the exchange rates last fetched, and the key their update day is saved under.
 */
public class Constant {
	/**
	 * Not final, because getHttpConfig overwrites these and AdTask reads them when it sends.
	 */
	public static String EVENT_CUSTOM = BRequestUtil.EVENT_CUSTOM;
	public static String EVENT_START = BRequestUtil.EVENT_START;
	public static String EVENT_REG = BRequestUtil.EVENT_REG;
	public static String EVENT_LOGIN = BRequestUtil.EVENT_LOGIN;
	public static String EVENT_PLAY = BRequestUtil.EVENT_PLAY;
	public static String EVENT_PAY = BRequestUtil.EVENT_PAY;

	/** Unit (currency) to rate, as getRateInfoFromWeb last got them. */
	public static HashMap<String, String> rateMap = new HashMap<String, String>();

	public static final String UNIT_UPDATE_TIME = "unit_update_time";
}
