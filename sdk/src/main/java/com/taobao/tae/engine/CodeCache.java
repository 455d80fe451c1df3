/*
 * Declares a keyed cache of compiled data whose entries sit under a CachePolicy, LRU or Never.
 * Entries can be looked up or removed by exact key or by key prefix, optionally limited to one
 * policy.
 */
package com.taobao.tae.engine;

public abstract interface CodeCache<D> {
	public abstract D get(String codekey);

	public abstract D get(String codekey,
			CodeCache.CachePolicy policy);

	public abstract D remove(String codekey);

	public abstract D remove(String codekey,
			CodeCache.CachePolicy policy);

	public abstract D put(String codekey,
			CodeCache.CachePolicy policy, D data);

	public abstract int removeByKeyPrefix(String keyPrefix);

	public abstract int removeByKeyPrefix(String keyPrefix,
			CodeCache.CachePolicy policy);

	public static enum CachePolicy {
		LRU, Never;
	}
}
