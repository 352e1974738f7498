package com.galmevex.pay;

/**
 * 支付过程中的异常，带状态码（见{@link Client}的 C_* 常量）
 */
public class PayException extends Exception {

	private final int statusCode;

	public PayException(int statusCode, String message) {
		super(message);
		this.statusCode = statusCode;
	}

	/**
	 * Keeps the underlying exception as the cause, so logs show the original failure.
	 */
	public PayException(Throwable cause, int statusCode, String message) {
		super(message, cause);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
