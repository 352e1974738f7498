package com.galmevex.pay;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class StackTraces {

	public static String toStackTrace(Exception e) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(os);
		e.printStackTrace(ps);

		return new String(os.toByteArray());
	}
}
