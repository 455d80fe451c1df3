/* Stand-in for the outside library com.taobao.commons (not served by any registry). */
package com.taobao.commons.lang;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.List;

public final class ClassLoaderUtil {

	private ClassLoaderUtil() {
	}

	/** The thread's context class loader, else the one that loaded this class. */
	public static ClassLoader currentClassLoader() {
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		return classLoader != null ? classLoader : ClassLoaderUtil.class.getClassLoader();
	}

	/** A class path resource; a leading '/' is allowed. Null when absent. */
	public static URL getResource(String name) {
		String path = name.startsWith("/") ? name.substring(1) : name;
		URL url = currentClassLoader().getResource(path);
		return url != null ? url : ClassLoaderUtil.class.getClassLoader().getResource(path);
	}

	public static List<URL> getResourcesList(ClassLoader classLoader, String name) {
		String path = name.startsWith("/") ? name.substring(1) : name;
		try {
			return Collections.list(classLoader.getResources(path));
		} catch (IOException e) {
			return Collections.emptyList();
		}
	}
}
