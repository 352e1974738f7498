package com.lanveria.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class GZIPUtil {

	/**
	 * Takes gzip data held as text in srcCharset (one char per byte for ISO-8859-1) and returns the
	 * unpacked bytes read as outCharset.
	 */
	public static String unzipString(String s, String srcCharset, String outCharset) throws IOException {
		// Bytes that are not gzip data throw IOException here, before any read.
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(s.getBytes(srcCharset)));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		// outCharset must name a supported charset, or this throws UnsupportedEncodingException
		// after the whole stream is unpacked.
		return new String(out.toByteArray(), outCharset);
	}
}
