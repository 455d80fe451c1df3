/* Stand-in for the outside library com.taobao.commons (not served by any registry). */
package com.taobao.commons.util.message;

import java.util.Map;

public final class MessageUtil {

	private MessageUtil() {
	}

	/** Replaces each ${name} in the text with the value of that name. */
	public static String formatMessage(String text, Map<String, Object> parameters) {
		String result = text;
		for (Map.Entry<String, Object> entry : parameters.entrySet()) {
			result = result.replace("${" + entry.getKey() + "}", String.valueOf(entry.getValue()));
		}
		return result;
	}
}
