package com.galmevex.pay;

/**
 * 一次HTTP请求的状态码和应答内容
 */
class HttpResult {

	private final int statusCode;
	/**
	 * Empty, never null, when the response had no stream to read.
	 */
	private final String body;

	HttpResult(int statusCode, String body) {
		this.statusCode = statusCode;
		this.body = body;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getBody() {
		return body;
	}
}
