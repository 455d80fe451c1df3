/*
 * Process-wide singleton map from business type to component template text. Guava's concurrent map
 * rejects null keys and values, so add throws for either.
 */
package com.taobao.tae.sdk.api.util;

import com.google.common.collect.Maps;
import com.taobao.tae.sdk.api.enums.BizType;

import java.util.concurrent.ConcurrentMap;

public class ComponentCache {

	public static final ComponentCache INSTANCE = new ComponentCache();

	private final ConcurrentMap<BizType, String> componentsMapCache = Maps.newConcurrentMap();

	private ComponentCache() {
	}

	public void add(BizType key, String value) {
		componentsMapCache.put(key, value);
	}

	public String get(BizType key) {
		return componentsMapCache.get(key);
	}
}
