package com.galmevex.pay;

/**
 * 应付的请求的处理器
 */
public interface PaymentHandler {
	/**
	 * 进行支付
	 * @param request
	 * 支付请求的上下文
	 */
	void pay(PaymentContext request) throws PayException;

	/**
	 * 请用户进行确认
	 */
	void confirm(PaymentContext request) throws PayException;
}
