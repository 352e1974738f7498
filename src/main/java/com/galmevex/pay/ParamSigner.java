/*
 * Hashes each argument's text followed by | with Md5Util.md5; sign("a", 1) hashes "a|1|".
 */
package com.galmevex.pay;

class ParamSigner {
	public static String sign(Object... params) {
		StringBuilder sb = new StringBuilder();
		for (Object param : params) {
			sb.append(param + "|");
		}
		return Md5Util.md5(sb.toString());
	}
}
