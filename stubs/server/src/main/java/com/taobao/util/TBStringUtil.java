/* Stand-in for the outside library com.taobao.util (not served by any registry): hands on to commons-lang. */
package com.taobao.util;

import org.apache.commons.lang.StringUtils;

public final class TBStringUtil {

	private TBStringUtil() {
	}

	public static boolean equals(String a, String b) {
		return StringUtils.equals(a, b);
	}
}
