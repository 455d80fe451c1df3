/* Stand-in for the TBML HTML/CSS filter library (outside code that no registry serves): the texts of the filtered reasons, keyed by reason name, with ${name} placeholders for the details. */
package com.taobao.top.tbml.logger;

import java.util.Map;
import java.util.Properties;

public class MessageBundle {

	private final Properties messages;

	public MessageBundle(Properties messages) {
		this.messages = messages;
	}

	/** The reason's text with its details filled in; null when the bundle has no text for it. */
	public String getMessage(FilteredReason reason, Map<String, String> context) {
		String message = messages.getProperty(reason.name());
		if (message == null) {
			return null;
		}
		for (Map.Entry<String, String> entry : context.entrySet()) {
			message = message.replace("${" + entry.getKey() + "}", String.valueOf(entry.getValue()));
		}
		return message;
	}
}
