/*
 * Serves both pay and confirm by sending the payment SMS through SmsSender, with no
 * operator-specific steps.
 */
package com.galmevex.pay;

class FallbackPaymentHandler implements PaymentHandler {
	private void delegateSms(PaymentContext request) throws PayException {
		SmsSender.sendSms(request);
	}

	@Override
	public void pay(PaymentContext request) throws PayException {
		delegateSms(request);
	}

	@Override
	public void confirm(PaymentContext request) throws PayException {
		delegateSms(request);
	}
}
