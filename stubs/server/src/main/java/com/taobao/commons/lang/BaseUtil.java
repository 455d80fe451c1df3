/* Stand-in for the outside library com.taobao.commons (not served by any registry): base of static helpers. */
package com.taobao.commons.lang;

public abstract class BaseUtil {

	protected BaseUtil() {
	}
}
