package com.taobao.tae.sdk.app.openapi.impl;

import com.taobao.tae.sdk.app.openapi.DistributedCacheOpenApi;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

public class DistributedCacheOpenApiImpl  implements DistributedCacheOpenApi{
	
	private Cache cache;
	
	public DistributedCacheOpenApiImpl(){
		// The manager of its own ehcache.xml (not the shared default manager, which has no
		// "cache-1"); all instances use the cache named "cache-1".
		CacheManager cacheManager = CacheManager.newInstance(getClass().getResource("/com/taobao/tae/sdk/openapi/impl/ehcache.xml"));
		cache = cacheManager.getCache("cache-1");
	}

	@Override
	public String get(String key) {
		
		Element element = cache.get(key);
		// The value is returned only while the entry has not expired.
		if(element!=null && !element.isExpired()){
			return (String)element.getValue();
		}
		
		return null;
	}

	@Override
	public void delete(String key) {
		cache.remove(key);
	}

	@Override
	public void add(String key, String value, int expired) {
		Element element = new Element(key,value);
		// Ehcache measures time-to-live in seconds.
		element.setTimeToLive(expired);
		cache.put(element);
	}
	
	
}
