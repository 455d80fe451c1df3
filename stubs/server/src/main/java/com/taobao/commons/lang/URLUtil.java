/* Stand-in for the outside library com.taobao.commons (not served by any registry). */
package com.taobao.commons.lang;

public final class URLUtil {

	private URLUtil() {
	}

	/** Uses '/' as the only separator and folds repeated separators, e.g. C:\a\\b -> C:/a/b. */
	public static String normalizePath(String path) {
		if (path == null) {
			return null;
		}
		return path.replace('\\', '/').replaceAll("/{2,}", "/");
	}
}
