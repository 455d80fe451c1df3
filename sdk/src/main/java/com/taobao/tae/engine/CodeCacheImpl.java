/*
 * Keeps entries in two maps chosen by CachePolicy: a bounded LRU map for LRU and a plain
 * concurrent map for Never. Calls without a policy read or remove from the Never map first and
 * then fall back to the LRU map, while put without a policy stores under LRU.
 */
package com.taobao.tae.engine;

import com.taobao.tae.common.util.AutoTuningLRUCache;
import com.taobao.tae.common.util.BoundedConcurrentHashMap;

import java.util.concurrent.ConcurrentHashMap;

public class CodeCacheImpl<D> implements CodeCache<D> {
	private final BoundedConcurrentHashMap<String, D> lrumap;
	/**
	 * Never entries stay here until they are removed; 1024 is only the initial capacity.
	 */
	private final ConcurrentHashMap<String, D> fixmap = new ConcurrentHashMap(
			1024);

	public CodeCacheImpl(String name) {
		this.lrumap = new AutoTuningLRUCache(name, 4096, 512);
	}

	/**
	 * A key present in both maps resolves to its Never entry.
	 */
	public D get(String codekey) {
		D data = this.fixmap.get(codekey);
		if (data != null) {
			return data;
		}

		return this.lrumap.get(codekey);
	}

	public D remove(String codekey) {
		D data = this.fixmap.remove(codekey);
		if (data != null) {
			return data;
		}

		return this.lrumap.remove(codekey);
	}

	public D get(String codekey, CodeCache.CachePolicy policy) {
		if (policy == null) {
			return get(codekey);
		}
		switch (policy) {
		case LRU:
			return this.lrumap.get(codekey);
		case Never:
			return this.fixmap.get(codekey);
		}
		throw new IllegalStateException("New CachePolicy enum item:" + policy);
	}

	public D remove(String codekey, CodeCache.CachePolicy policy) {
		if (policy == null) {
			return remove(codekey);
		}
		switch (policy) {
		case LRU:
			return this.lrumap.remove(codekey);
		case Never:
			return this.fixmap.remove(codekey);
		}
		throw new IllegalStateException("New CachePolicy enum item:" + policy);
	}

	/**
	 * Returns only the value previously held under this key in the chosen map; an entry under the
	 * other policy is neither returned nor replaced.
	 */
	public D put(String codekey, CodeCache.CachePolicy policy, D data) {
		if (policy == null) {
			policy = CodeCache.CachePolicy.LRU;
		}
		switch (policy) {
		case LRU:
			return this.lrumap.put(codekey, data);
		case Never:
			return this.fixmap.put(codekey, data);
		}
		throw new IllegalStateException("New CachePolicy enum item:" + policy);
	}

	/**
	 * A null or blank prefix removes nothing. Example: with prefix app/, an entry app/a in the
	 * Never map and an entry app/b in the LRU map are both removed, and the method returns 2.
	 */
	public int removeByKeyPrefix(String keyPrefix) {
		if ((keyPrefix == null) || (keyPrefix.trim().length() == 0)) {
			return 0;
		}
		int count = 0;
		for (String key : this.fixmap.keySet()) {
			if (key.startsWith(keyPrefix)) {
				this.fixmap.remove(key);
				count++;
			}
		}
		for (String key : this.lrumap.keySet()) {
			if (key.startsWith(keyPrefix)) {
				this.lrumap.remove(key);
				count++;
			}
		}
		return count;
	}

	/**
	 * Unlike the other overloads, this one gives a null policy no default: after the prefix check,
	 * switching on null throws NullPointerException.
	 */
	public int removeByKeyPrefix(String keyPrefix,
			CodeCache.CachePolicy policy) {
		if ((keyPrefix == null) || (keyPrefix.trim().length() == 0)) {
			return 0;
		}
		int count = 0;
		switch (policy) {
		case LRU:
			for (String key : this.lrumap.keySet()) {
				if (key.startsWith(keyPrefix)) {
					this.lrumap.remove(key);
					count++;
				}
			}
			break;
		case Never:
			for (String key : this.fixmap.keySet()) {
				if (key.startsWith(keyPrefix)) {
					this.fixmap.remove(key);
					count++;
				}
			}
			break;
		default:
			throw new IllegalStateException("New CachePolicy enum item:"
					+ policy);
		}
		return count;
	}
}
