package com.taobao.tae.common.util;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A map of at most a given number of entries, safe for concurrent use: when it is full, putting a
 * new key evicts the least recently used entry.
 */
public class BoundedConcurrentHashMap<K, V> {

	private final Map<K, V> map;

	public BoundedConcurrentHashMap(final int capacity) {
		this.map = new LinkedHashMap<K, V>(16, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
				return size() > capacity;
			}
		};
	}

	public synchronized V get(Object key) {
		return map.get(key);
	}

	public synchronized V put(K key, V value) {
		return map.put(key, value);
	}

	public synchronized V remove(Object key) {
		return map.remove(key);
	}

	/** A copy of the keys, which may be iterated while the map changes. */
	public synchronized Set<K> keySet() {
		return new HashSet<K>(map.keySet());
	}
}
