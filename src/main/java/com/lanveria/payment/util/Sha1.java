package com.lanveria.payment.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha1 {

	/** Lowercase hex SHA-1 of the text's UTF-8 bytes. */
	public static String Encrypt(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			StringBuilder sb = new StringBuilder();
			// Null text throws NullPointerException; any other input, empty included, gives 40 hex
			// characters (20 bytes, two digits each).
			for (byte b : md.digest(text.getBytes(Charset.forName("UTF-8")))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide SHA-1, so this only wraps a case not expected to
			// occur.
			throw new IllegalStateException(e);
		}
	}
}
