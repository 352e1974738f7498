package com.galmevex.pay;

/**
 * Ais的版本选择
 */
public enum AisVersion {
	/**
	 * Constant names are part of the type; renaming them changes name() and valueOf().
	 */
	Dcb, // DCB付款
	Sms; // SMS付款
}
