/*
 * Keeps string values in an in-process ehcache region named "tae-app-cache", obtained through
 * CacheManager.create(), so every instance of this class works on the same named cache. The
 * constructor looks the region up once and adds it if absent; get, set, delete and mget all go
 * through that one cache field, with set giving each entry its own time to live in seconds.
 */
package com.taobao.tae.sdk.app.openapi.impl;

import com.google.common.collect.Maps;
import com.taobao.tae.sdk.app.openapi.CacheService;
import com.taobao.tae.sdk.service.annotation.TaeOpenService;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

/**
 * {@link CacheService}的实现，使用ehcache实现.
 * 
 */
@TaeOpenService
public class CacheServiceImpl implements CacheService {
	/** cache的名称 */
	private static final String CACHE_NAME = "tae-app-cache";
	/** cache对象 */
	private Cache cache;

	/**
	 * 初始化JVM内存cache
	 */
	public CacheServiceImpl() {
		final CacheManager cacheManager = CacheManager.create();
		cache = cacheManager.getCache(CACHE_NAME);
		// The cache is added only when the lookup found nothing, so a later constructor reuses the
		// region instead of registering the name twice.
		if (cache == null) {
			cacheManager.addCache(CACHE_NAME);
			cache = cacheManager.getCache(CACHE_NAME);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String get(final String key) {
		final Element element = cache.get(key);
		// An element past its time to live is treated as missing, so callers get null for expired
		// and absent keys alike.
		if (element != null && !element.isExpired()) {
			return (String) element.getValue();
		}
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean delete(String key) {
		return cache.remove(key);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean set(final String key, final String value, final int expired) {
		final Element element = new Element(key, value);
		element.setTimeToLive(expired);
		cache.put(element);
		return true;
	}

	@Override
	public Map<String, Serializable> mget(Set<String> keys) {
		Map<String, Serializable> resultsMap = Maps.newHashMapWithExpectedSize(keys.size());
		for (String key : keys) {
			// Absent or expired keys are stored with a null value, so the map has one entry per
			// requested key.
			resultsMap.put(key, get(key));
		}
		return resultsMap;
	}
}
