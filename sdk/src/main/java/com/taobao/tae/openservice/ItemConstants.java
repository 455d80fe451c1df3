/*
 * Constants for picture sizing. The accepted size tokens are listed once as an array, then copied
 * into a read-only set for lookups, and a regex recognizes square "NxN" tokens.
 */
package com.taobao.tae.openservice;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public interface ItemConstants {

	public static final Integer QUERY_MAX_COUNT = 20;

	public static final String DEFAULT_PICTURE_FILE_NAME_SUFFIX = "_160x160.jpg";

	public static final Integer PICTURE_SIZE_120 = 120;//默认图片尺寸

	public static final Integer PICTURE_SIZE_160 = 160;//默认图片尺寸

	public static final Integer PICTURE_SIZE_220 = 220;//默认图片尺寸 ,"PICTURE_SIZE_220"对应的后缀为"_b.jpg"

	public static final String[] SUPPORTED_PICTURE_PIXEL_ARRAY = { "620x10000", "310x310", "250x250", "220x220", "160x160", "120x120", "100x100",
			"80x80", "60x60", "60x30", "40x40", "30x30", "b" };

	/**
	 * This is built from the array above, so the array must stay declared first, because interface
	 * fields initialize in textual order. The anonymous HashSet subclass carries its own
	 * serialVersionUID.
	 */
	public static final Set<String> SUPPORTED_PICTURE_PIXELS = Collections.unmodifiableSet(new HashSet<String>() {

		private static final long serialVersionUID = -1095518261208997394L;

		{
			addAll(Arrays.asList(SUPPORTED_PICTURE_PIXEL_ARRAY));
		}
	});

	/**
	 * The backreference makes "160x160" match but not "160x120".
	 */
	public static final Pattern PICTURE_URL_SUFFIX_WITH_SAME_WIDTH_HEIGHT_PATTERN = Pattern.compile("^(\\d+)x(\\1)$");
}
