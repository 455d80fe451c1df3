/*
 * Keeps string values for the cache service in one Ehcache cache named tae-app-cache, so every
 * instance of this class reads and writes the same entries. get, delete and set all work on that
 * cache.
 */
package com.taobao.tae.sdk.app.openapi.impl;

import com.taobao.tae.sdk.app.openapi.CacheService;
import com.taobao.tae.sdk.service.annotation.OpenService;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

@OpenService
public class CacheServiceImpl implements CacheService {

    private static final String CACHE_NAME = "tae-app-cache";
    private Cache cache;

    public CacheServiceImpl() {
        //查找缓存系统是否存在这个Cache,如果不存在,则创建一个
        final CacheManager cacheManager = CacheManager.create();
        cache = cacheManager.getCache(CACHE_NAME);
        if (cache == null) {
            cacheManager.addCache(CACHE_NAME);
            cache = cacheManager.getCache(CACHE_NAME);
        }
    }

    @Override
    public String get(String key) {
        final Element element = cache.get(key);
        // The isExpired check stops an element that has expired but not yet been evicted from
        // being returned.
        if ((element != null) && !element.isExpired()) {
            return (String) element.getValue();
        }
        return null;
    }

    @Override
    public boolean delete(String key) {
        return cache.remove(key);
    }

    @Override
    public boolean set(String key, String value, int expired) {

        final Element element = new Element(key, value);
        element.setTimeToLive(expired);
        cache.put(element);

        // The result is true whenever put returns without throwing.
        return true;
    }
}
