package com.galmevex.pay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Reference {

	/**
	 * 运营商
	 */
	public static final int OPERATOR_TDP = 1;
	public static final int OPERATOR_AIS = 2;
	public static final int OPERATOR_DTAC = 3;

	private static final String PAD_CHAR = "A";
	private static final int DEFAULT_VERSION = 1;

	public static final int TYPE_SMS = 1;

	private final int version;
	private final int operator;
	private final int productId;
	private final int type;
	private final int price;
	private final int promotionId;
	private final String reserve;

	public Reference(int operator, int productId, int type, int price, int promotionId) {
		this.version = DEFAULT_VERSION;
		this.operator = operator;
		this.productId = productId;
		this.type = type;
		this.price = price;
		this.promotionId = promotionId;
		this.reserve = String.valueOf(System.currentTimeMillis() % 10000);
	}

	public Reference(String referenceId) {

		Pattern p = Pattern.compile("^(.{1})(.{1})(.{3})(.{1})(.{8})(.{4})(.{4})$");
		Matcher m = p.matcher(referenceId);

		if (!m.matches()) {
			throw new IllegalArgumentException("referenceId: " + referenceId + " is not right");
		}

		version = Integer.parseInt(unpad(m.group(1)));
		operator = Integer.parseInt(unpad(m.group(2)));
		productId = Integer.parseInt(unpad(m.group(3)));
		type = Integer.parseInt(unpad(m.group(4)));
		price = Integer.parseInt(unpad(m.group(5)));
		promotionId = Integer.parseInt(unpad(m.group(6)));
		reserve = unpad(m.group(7));
	}

	private String unpad(String str) {
		return str.replaceAll(PAD_CHAR, "");
	}

	private String padLeft(String value, int length) {
		if (value.length() > length) {
			throw new IllegalArgumentException(value + " length can not be more than " + length);
		}

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < (length - value.length()); i++) {
			sb.append(PAD_CHAR);
		}
		sb.append(value);

		return sb.toString();
	}

	public String encode() {
		if (operator == OPERATOR_TDP || operator == OPERATOR_AIS || operator == OPERATOR_DTAC) {
			String versionString = padLeft(String.valueOf(version), 1);
			String operatorString = padLeft(String.valueOf(operator), 1);
			String productIdString = padLeft(String.valueOf(productId), 3);
			String typeString = padLeft(String.valueOf(type), 1);
			String priceString = padLeft(String.valueOf(price), 8);
			String promotionIdString = padLeft(String.valueOf(promotionId), 4);
			String reserveString = padLeft(reserve, 4);

			return versionString + operatorString + productIdString + typeString + priceString +
					promotionIdString + reserveString;
		}
		throw new IllegalArgumentException("not support operator");
	}

	public int getVersion() {
		return version;
	}

	public int getOperator() {
		return operator;
	}

	public int getProductId() {
		return productId;
	}

	public int getType() {
		return type;
	}

	public int getPrice() {
		return price;
	}

	public int getPromotionId() {
		return promotionId;
	}

	@Override
	public String toString() {
		return "Reference [version=" + version + ", operator=" + operator
				+ ", productId=" + productId + ", type=" + type + ", price="
				+ price + ", promotionId=" + promotionId + ", reserve=" + reserve + "]";
	}

}
