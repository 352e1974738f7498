/*
 * Static holder for one byte array, shared process-wide until replaced or cleared.
 */
package com.lanveria.ddzcamera.ui;

public class BitmapBytes {
	private static byte[] data;
	
	static public void setData(byte[] data) {
		BitmapBytes.data = data;
	}

	static public byte[] getData() {
		return data;
	}
	
	static public void clearData() {
		BitmapBytes.data = null;
	}

}
