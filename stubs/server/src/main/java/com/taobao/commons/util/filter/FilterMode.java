/* Stand-in for the outside library com.taobao.commons (not served by any registry): how several filters combine. */
package com.taobao.commons.util.filter;

public enum FilterMode {
	/** every filter must accept */
	AND,
	/** one accepting filter is enough */
	OR
}
