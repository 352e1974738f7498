package com.galmevex.pay;

class Messages {

	private static final String PLACEHOLDER = "{}";

	/**
	 * 依次用{@code args}替换{@code template}中的"{}"，多余的"{}"保留
	 */
	public static String format(String template, Object... args) {
		if (template == null || args == null) {
			return template;
		}
		StringBuilder sb = new StringBuilder();
		int from = 0;
		// For example, format("{} of {}", 1, 2, 3) gives "1 of 2"; extra args are dropped.
		for (Object arg : args) {
			int at = template.indexOf(PLACEHOLDER, from);
			if (at < 0) {
				break;
			}
			sb.append(template, from, at).append(arg);
			from = at + PLACEHOLDER.length();
		}
		return sb.append(template.substring(from)).toString();
	}
}
