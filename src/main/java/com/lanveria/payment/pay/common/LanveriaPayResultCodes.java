/*
 * Outcome codes for payment callbacks; the order tasks here report failures as STATUS_FAILURE.
 */
package com.lanveria.payment.pay.common;

public enum LanveriaPayResultCodes {
    STATUS_SUCCESS, STATUS_FAILURE, STATUS_SMS_CREATE_ORDER_FAILED, STATUS_CREATE_ORDER_FAILED, STATUS_LOADING_FAILED
}
