package com.lanveria.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.lanveria.enginetcp.Game;

/**
 * The game's SIM card, read through the running game's telephony service.
 */
public class SimUtil {

	private static TelephonyManager telephony() {
		// Game.mActivity must be set, or this throws NullPointerException.
		return (TelephonyManager) Game.mActivity.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}

	/** The card's operator as MCC and MNC, e.g. "40410"; "" without a ready SIM. */
	public static String getSimType() {
		TelephonyManager tm = telephony();
		// Only this getter checks the SIM state; the others return whatever the platform gives,
		// with null turned into "".
		if (tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
			return "";
		}
		return orEmpty(tm.getSimOperator());
	}

	public static String getImsi() {
		return orEmpty(telephony().getSubscriberId());
	}

	public static String getImei() {
		return orEmpty(telephony().getDeviceId());
	}

	public static String getIccid() {
		return orEmpty(telephony().getSimSerialNumber());
	}
}
