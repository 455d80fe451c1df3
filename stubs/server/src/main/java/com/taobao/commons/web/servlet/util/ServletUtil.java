/* Stand-in for the outside library com.taobao.commons (not served by any registry). */
package com.taobao.commons.web.servlet.util;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public final class ServletUtil {

	private ServletUtil() {
	}

	/** The request's cookie of that name, or null. */
	public static Cookie getCookie(HttpServletRequest request, String name) {
		if (request.getCookies() != null) {
			for (Cookie cookie : request.getCookies()) {
				if (cookie.getName().equals(name)) {
					return cookie;
				}
			}
		}
		return null;
	}
}
