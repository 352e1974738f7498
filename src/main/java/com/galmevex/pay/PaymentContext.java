package com.galmevex.pay;

import android.app.Activity;
import android.os.Handler;

/**
 * 详细信息{@link Reference}，用户信息{@link Client}
 */
class PaymentContext {

	private static final String DEFAULT_VALUE = "0";

	private final Activity activity;
	private final Handler handler;
	private final int productId;
	private final int promotionId;
	private final String phone;
	private final int price;
	private final int type;
	private final String userId;
	private final Reference reference;
	private final int operatorId;

	public PaymentContext(Activity activity, Handler handler,
			int productId, int promotionId, String phone, int price,
			int type, String userId, Reference reference, int operatorId) {

		this.activity = activity;
		this.handler = handler;
		this.productId = productId;
		this.promotionId = promotionId;
		this.phone = phone == null ? DEFAULT_VALUE : phone;
		this.price = price;
		this.type = type;
		this.userId = userId == null ? DEFAULT_VALUE : userId;
		this.reference = reference;
		this.operatorId = operatorId;
	}

	public Activity getActivity() {
		return activity;
	}

	public Handler getHandler() {
		return handler;
	}

	public int getProductId() {
		return productId;
	}

	public int getPromotionId() {
		return promotionId;
	}

	public String getPhone() {
		return phone;
	}

	public int getPrice() {
		return price;
	}

	public int getType() {
		return type;
	}

	public String getUserId() {
		return userId;
	}

	public Reference getReference() {
		return reference;
	}

	public int getOperatorId() {
		return operatorId;
	}

}
