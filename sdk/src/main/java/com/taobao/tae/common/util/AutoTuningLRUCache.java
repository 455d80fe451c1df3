package com.taobao.tae.common.util;

/**
 * A named least-recently-used cache of at most maxSize entries (minSize: the least it would be
 * tuned down to; this cache keeps its maximum).
 */
public class AutoTuningLRUCache<K, V> extends BoundedConcurrentHashMap<K, V> {

	public AutoTuningLRUCache(String name, int maxSize, int minSize) {
		super(maxSize);
	}
}
