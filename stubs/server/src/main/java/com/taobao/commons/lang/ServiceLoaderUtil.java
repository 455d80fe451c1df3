/* Stand-in for the outside library com.taobao.commons (not served by any registry): java.util.ServiceLoader lists. */
package com.taobao.commons.lang;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

public final class ServiceLoaderUtil {

	private ServiceLoaderUtil() {
	}

	/** The providers of META-INF/services/&lt;type&gt;, in the order the files list them. */
	public static <S> List<S> loadServicesList(Class<S> type) {
		List<S> services = new ArrayList<S>();
		for (S service : ServiceLoader.load(type, ClassLoaderUtil.currentClassLoader())) {
			services.add(service);
		}
		return services;
	}

	/** The first provider, or null when none is registered. */
	public static <S> S loadFirstService(Class<S> type) {
		List<S> services = loadServicesList(type);
		return services.isEmpty() ? null : services.get(0);
	}
}
