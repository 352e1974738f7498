package com.galmevex.pay;

public class Config {

	private static final String prodIp = "203.0.113.10";
	private static final int prodPort = 80;

	private static final String debugIp = "203.0.113.10";
	private static final int debugPort = 9999;

	private static boolean addressDebug = false;
	private static boolean debug = false;

	private static AisVersion aisVersion = AisVersion.Sms;

	/**
	 * 不为null时，服务器、DTAC号码查询和AIS网关的请求都发往这个 host:port（测试用）
	 */
	private static String host = null;

	static String getHost() {
		return host;
	}

	public static void setHost(String host) {
		Config.host = host;
	}

	public static String getIp() {
		if (addressDebug) {
			return debugIp;
		}
		return prodIp;
	}

	public static int getPort() {
		if (addressDebug) {
			return debugPort;
		}
		return prodPort;
	}

	public static boolean isAddressDebug() {
		return addressDebug;
	}

	public static boolean isAisVersionDcb() {
		return aisVersion == AisVersion.Dcb;
	}

	public static boolean isAisVersionSms() {
		return aisVersion == AisVersion.Sms;
	}

	public static boolean isDebug() {
		return debug;
	}
	
	public static void setAddressDebug(boolean addressDebug) {
		Config.addressDebug = addressDebug;
	}

	public static void setAisVersionToDcb() {
		Config.aisVersion = AisVersion.Dcb;
	}

	public static void setAisVersionToSms() {
		Config.aisVersion = AisVersion.Sms;
	}

	public static void setDebug(boolean debug) {
		Config.debug = debug;
	}
}
