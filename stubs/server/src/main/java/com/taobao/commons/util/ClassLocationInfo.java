/* Stand-in for the outside library com.taobao.commons (not served by any registry): where a class was loaded from. */
package com.taobao.commons.util;

import java.security.CodeSource;

public class ClassLocationInfo {

	private final Class<?> type;

	public ClassLocationInfo(Class<?> type) {
		this.type = type;
	}

	/** The jar or directory of the class; throws for a class of the bootstrap loader, which has none. */
	public String getPath() {
		CodeSource codeSource = type.getProtectionDomain().getCodeSource();
		if (codeSource == null || codeSource.getLocation() == null) {
			throw new IllegalStateException(type.getName() + " has no code source");
		}
		return codeSource.getLocation().getPath();
	}
}
