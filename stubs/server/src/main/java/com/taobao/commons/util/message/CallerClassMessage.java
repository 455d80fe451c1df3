/*
 * Stand-in for the outside library com.taobao.commons (not served by any registry): messages looked
 * up by key for the class that asks. The bundle of the calling class
 * (META-INF/messages/<class name>.properties, UTF-8) is tried first, then the shared
 * META-INF/messages/messages.properties; the text is formatted with java.text.MessageFormat. A key
 * found in neither gives the key followed by its arguments.
 */
package com.taobao.commons.util.message;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import com.taobao.commons.lang.ClassLoaderUtil;

public class CallerClassMessage {

	public static final CallerClassMessage DEFAULT = new CallerClassMessage();

	private static final String SHARED_BUNDLE = "messages";

	private final Map<String, Properties> bundles = new ConcurrentHashMap<String, Properties>();

	public String getMessage(String key, Object... args) {
		String pattern = lookup(callerClassName(), key);
		if (pattern == null) {
			pattern = lookup(SHARED_BUNDLE, key);
		}
		if (pattern == null) {
			return args == null || args.length == 0 ? key : key + " " + Arrays.toString(args);
		}
		return args == null || args.length == 0 ? pattern : MessageFormat.format(pattern, args);
	}

	/** The text of a key in the named bundle, or null. */
	public String lookup(String bundleName, String key) {
		Properties bundle = bundles.get(bundleName);
		if (bundle == null) {
			bundle = load(bundleName);
			bundles.put(bundleName, bundle);
		}
		return bundle.getProperty(key);
	}

	private Properties load(String bundleName) {
		Properties properties = new Properties();
		URL url = ClassLoaderUtil.getResource("META-INF/messages/" + bundleName + ".properties");
		if (url != null) {
			try (InputStream in = url.openStream()) {
				properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			} catch (IOException e) {
				throw new IllegalStateException("Can't read message bundle " + url, e);
			}
		}
		return properties;
	}

	/** The top-level class of the first frame outside this class. */
	private static String callerClassName() {
		for (StackTraceElement element : new Throwable().getStackTrace()) {
			String className = element.getClassName();
			if (!className.equals(CallerClassMessage.class.getName())) {
				int inner = className.indexOf('$');
				return inner < 0 ? className : className.substring(0, inner);
			}
		}
		return SHARED_BUNDLE;
	}
}
