/* Stand-in for the outside library com.taobao.commons (not served by any registry): a map of values kept per thread. */
package com.taobao.commons.util.thread;

import java.util.HashMap;
import java.util.Map;

public final class ThreadLocalContext {

	private static final ThreadLocalContext singleton = new ThreadLocalContext();

	private final ThreadLocal<Map<String, Object>> values = new ThreadLocal<Map<String, Object>>() {
		@Override
		protected Map<String, Object> initialValue() {
			return new HashMap<String, Object>();
		}
	};

	public static ThreadLocalContext getSingleton() {
		return singleton;
	}

	public Object get(String key) {
		return values.get().get(key);
	}

	public void set(String key, Object value) {
		values.get().put(key, value);
	}

	/** Forgets every value of the current thread. */
	public void remove() {
		values.remove();
	}
}
