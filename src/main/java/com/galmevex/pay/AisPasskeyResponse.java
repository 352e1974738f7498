package com.galmevex.pay;

class AisPasskeyResponse {

	private String code; // response code
	private String description; // response message
	private boolean success;
	private String orderRef;
	private String transactionId;
	private String passkey;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setOrderRef(String orderRef) {
		this.orderRef = orderRef;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getOrderRef() {
		return orderRef;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setPasskey(String passkey) {
		this.passkey = passkey;
	}

	public String getPasskey() {
		return passkey;
	}

	public String toString() {
		return new StringBuilder()
			.append("AisGeneratePasskeyResponse")
			.append(" [")
			.append("code=").append(code)
			.append(", description=").append(description)
			.append(", isSuccess=").append(success)
			.append(", orderRef=").append(orderRef)
			.append(", transactionId=").append(transactionId)
			.append(", passkey=").append(passkey)
			.append("]")
			.toString();
	}
}
