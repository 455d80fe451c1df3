/* Stand-in for the TBML HTML/CSS filter library (outside code that no registry serves): message bundles by language, read from <base name>_<language>.properties (UTF-8) on the class path. */
package com.taobao.top.tbml.logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public final class MessageManager {

	private static final Map<String, MessageBundle> bundles = new ConcurrentHashMap<String, MessageBundle>();

	private MessageManager() {
	}

	public static void registerMessageBundle(String baseName, String language) {
		String name = baseName + "_" + language + ".properties";
		URL url = Thread.currentThread().getContextClassLoader().getResource(name);
		if (url == null) {
			url = MessageManager.class.getClassLoader().getResource(name);
		}
		if (url == null) {
			throw new MissingResourceException("No message bundle " + name, baseName, language);
		}
		Properties messages = new Properties();
		try (InputStream in = url.openStream()) {
			messages.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new MissingResourceException("Can't read " + url + ": " + e, baseName, language);
		}
		bundles.put(language, new MessageBundle(messages));
	}

	/** The bundle registered for the language, or null. */
	public static MessageBundle getMessageBundle(String language) {
		return bundles.get(language);
	}
}
