package com.galmevex.pay;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * GET 和表单 POST，返回状态码和应答内容
 */
class HttpUtil {

	private static final String TAG = "HttpUtil";
	/**
	 * In milliseconds; it applies to connecting and again to each read, not to the whole request.
	 */
	private static final int TIMEOUT = 30000;
	private static final String CHARSET = "UTF-8";

	/**
	 * @return 连接失败时返回null
	 */
	public static HttpResult get(String url) {
		try {
			return execute(url, null);
		} catch (PayException e) {
			Log.w(TAG, e.getMessage(), e.getCause());
			return null;
		}
	}

	public static HttpResult getWithParams(String url, Map<String, ?> params) throws PayException {
		// An empty map still appends '?', giving "url?".
		return execute(url + "?" + encode(params), null);
	}

	public static HttpResult postForm(String url, Map<String, ?> params) throws PayException {
		return execute(url, encode(params));
	}

	private static String encode(Map<String, ?> params) throws PayException {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, ?> entry : params.entrySet()) {
				// The separator goes only between pairs, so there is no leading or trailing '&'.
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Pairs follow the map's iteration order, and a null value is sent as the text
				// "null". For example, {a=1, b="x y"} gives "a=1&b=x+y".
				sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), CHARSET));
			}
		} catch (IOException e) {
			// UnsupportedEncodingException is an IOException, so an unsupported charset lands here
			// as an inner error.
			throw new PayException(e, Client.C_JMT_INNER_ERROR, e.getMessage());
		}
		return sb.toString();
	}

	private static HttpResult execute(String url, String form) throws PayException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// Any non-null form, even an empty one, turns on output and makes this a POST; a null
			// form keeps GET.
			if (form != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + CHARSET);
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes(CHARSET));
				out.close();
			}
			int code = conn.getResponseCode();
			// Statuses from 400 up carry their body on the error stream, and getInputStream throws
			// for them.
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			return new HttpResult(code, read(in));
		} catch (IOException e) {
			// Timeouts and every other I/O failure become a connection error that names the URL.
			throw new PayException(e, Client.C_JMT_CONN_ERROR, "connect error: " + url);
		} finally {
			if (conn != null) {
				// This runs on success and on failure, after the body has been read into memory.
				conn.disconnect();
			}
		}
	}

	private static String read(InputStream in) throws IOException {
		// getErrorStream can return null when the error response has no body.
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString(CHARSET);
	}
}
