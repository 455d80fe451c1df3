/*
 * Stand-in for the outside library com.taobao.commons (not served by any registry): reads properties
 * text and replaces each ${name} with, in the given ranges, a system property (which, as set on the
 * command line, wins over the text) or else another property of the same text or an environment
 * variable. Unknown names stay as they are.
 */
package com.taobao.commons.util.placeholder;

import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlaceholderPropertiesResolver {

	private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)\\}");

	public Properties resolve(String source, PlaceholderPropertiesExtensionRange[] ranges) throws IOException {
		Properties raw = new Properties();
		raw.load(new StringReader(source));
		Properties resolved = new Properties();
		List<PlaceholderPropertiesExtensionRange> rangeList = Arrays.asList(ranges);
		for (String name : raw.stringPropertyNames()) {
			resolved.setProperty(name, resolve(raw.getProperty(name), raw, rangeList, 0));
		}
		return resolved;
	}

	private String resolve(String value, Properties raw, List<PlaceholderPropertiesExtensionRange> ranges, int depth) {
		Matcher matcher = PLACEHOLDER.matcher(value);
		StringBuffer buffer = new StringBuffer();
		while (matcher.find()) {
			String name = matcher.group(1);
			String replacement = raw.getProperty(name);
			if (ranges.contains(PlaceholderPropertiesExtensionRange.SYSTEM_PROPERTIIES) && System.getProperty(name) != null) {
				replacement = System.getProperty(name);
			} else if (replacement != null && depth < 10) {
				replacement = resolve(replacement, raw, ranges, depth + 1);
			} else if (ranges.contains(PlaceholderPropertiesExtensionRange.ENVIRONMENT_VARIABLES) && System.getenv(name) != null) {
				replacement = System.getenv(name);
			} else {
				replacement = matcher.group();
			}
			matcher.appendReplacement(buffer, Matcher.quoteReplacement(replacement));
		}
		matcher.appendTail(buffer);
		return buffer.toString();
	}
}
