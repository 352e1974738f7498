package com.galmevex.pay;

class ChargeInfo {

	/**
	 * 手机号
	 */
	private String msisdn;
	/**
	 * 价格
	 */
	private int price;

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	public String getMsisdn() {
		return msisdn;
	}
}
