/* Stand-in for the outside library com.taobao.commons (not served by any registry): string helpers. */
package com.taobao.commons.lang;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class StringUtil {

	private StringUtil() {
	}

	/** Splits on the separator, trims each part and drops empty parts; null gives an empty list. */
	public static List<String> toList(String source, String separator) {
		List<String> list = new ArrayList<String>();
		if (source == null) {
			return list;
		}
		int start = 0;
		while (start <= source.length()) {
			int end = source.indexOf(separator, start);
			if (end < 0) {
				end = source.length();
			}
			String part = source.substring(start, end).trim();
			if (!part.isEmpty()) {
				list.add(part);
			}
			start = end + separator.length();
		}
		return list;
	}

	public static Set<Integer> toIntegerSet(String source, String separator) {
		Set<Integer> set = new LinkedHashSet<Integer>();
		for (String part : toList(source, separator)) {
			set.add(Integer.valueOf(part));
		}
		return set;
	}

	public static String toString(Collection<?> values, String separator) {
		StringBuilder builder = new StringBuilder();
		for (Object value : values) {
			if (builder.length() > 0) {
				builder.append(separator);
			}
			builder.append(value);
		}
		return builder.toString();
	}

	public static String toCSV(Collection<?> values) {
		return toString(values, ",");
	}

	/** Lower-case hex MD5 of the UTF-8 bytes. */
	public static String md5(String source) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Writes every non-ASCII character as a \\uXXXX escape, as properties files expect. */
	public static String convertToASCII(String source) {
		StringBuilder builder = new StringBuilder();
		for (char c : source.toCharArray()) {
			if (c < 128) {
				builder.append(c);
			} else {
				builder.append(String.format("\\u%04x", (int) c));
			}
		}
		return builder.toString();
	}
}
