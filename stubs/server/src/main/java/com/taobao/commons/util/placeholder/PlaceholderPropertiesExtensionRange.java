/* Stand-in for the outside library com.taobao.commons (not served by any registry): where ${...} placeholders may be looked up. */
package com.taobao.commons.util.placeholder;

public enum PlaceholderPropertiesExtensionRange {
	/** system properties (the name keeps the library's spelling) */
	SYSTEM_PROPERTIIES,
	/** environment variables */
	ENVIRONMENT_VARIABLES
}
