/* Stand-in for the outside library com.taobao.commons (not served by any registry): values kept per class loader. */
package com.taobao.commons.lang;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class ClassLoaderLocalContext {

	private static final ClassLoaderLocalContext singleton = new ClassLoaderLocalContext();

	private final Map<ClassLoader, Map<String, Object>> contexts = new WeakHashMap<ClassLoader, Map<String, Object>>();

	public static ClassLoaderLocalContext getSingleton() {
		return singleton;
	}

	public synchronized Object getContext(ClassLoader classLoader, String key) {
		Map<String, Object> context = contexts.get(classLoader);
		return context == null ? null : context.get(key);
	}

	public synchronized void set(ClassLoader classLoader, String key, Object value) {
		Map<String, Object> context = contexts.get(classLoader);
		if (context == null) {
			context = new ConcurrentHashMap<String, Object>();
			contexts.put(classLoader, context);
		}
		context.put(key, value);
	}
}
