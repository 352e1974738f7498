package com.galmevex.pay;

class UrlConfig {

	private static final String BASE_PATH = "/thaiCharge";

	private static final String DTAC_URL = "http://p.pay.example/dtac";

	private static final String AIS_URL = "http://ws1-carrierbill.ais.co.th/directcharging/gssoweb";

	public static String getConfigUrl() {
		String path = "/charge/getConfig";
		return buildUrl(path);
	}

	private static String buildUrl(String path) {
		String portStr = "";
		if (Config.getPort() != 80) {
			portStr += ":" + Config.getPort();
		}

		return redirect("http://" + Config.getIp() + portStr + BASE_PATH + path);
	}

	private static String redirect(String url) {
		String host = Config.getHost();
		return host == null ? url : url.replaceFirst("^http://[^/]+", "http://" + host);
	}
	/*** TDP *****************************************************************************************************************/

	public static String getTdpStatisticsUrl() {
		String path = "/tdp/uploadStatistics";
		return buildUrl(path);
	}

	/*** AIS *****************************************************************************************************************/

	public static String getAisStatisticsUrl() {
		String path = "/ais/uploadStatistics";
		return buildUrl(path);
	}

	public static String getAisChargeUrl() {
		String path = "/ais/getAisCharge";
		return buildUrl(path);
	}

	/*** DTAC *****************************************************************************************************************/

	public static String getDtacStatisticsUrl() {
		String path = "/dtac/uploadStatistics";
		return buildUrl(path);
	}

	public static String getDtacUrl() {
		return redirect(DTAC_URL);
	}

	public static String getDtacSmsUrl() {
		String path = "/dtacSms/mobileRequestDirect";
		return buildUrl(path);
	}

	/*** SMS *****************************************************************************************************************/

	public static String getSmsDestinationUrl() {
		String path = "/sms/smsDestination";
		return buildUrl(path);
	}

	/*** AIS *****************************************************************************************************************/

	public static String getAisGatewayUrl() {
		return redirect(AIS_URL);
	}

	public static String getAisMobileRequest3gUrl() {
		String path = "/aisNew/mobileRequest3g";
		return buildUrl(path);
	}

	public static String getAisWifiOtpUrl() {
		String path = "/aisNew/mobileRequestWifiOtp";
		return buildUrl(path);
	}

	public static String getAisWifiUrl() {
		String path = "/aisNew/mobileRequestWifi";
		return buildUrl(path);
	}

}
