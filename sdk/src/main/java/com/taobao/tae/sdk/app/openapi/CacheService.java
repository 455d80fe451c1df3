package com.taobao.tae.sdk.app.openapi;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * cache服务.
 * 
 */
public interface CacheService {
	/**
	 * 根据key返回缓存的数据.
	 * 
	 * @param key
	 *            Key
	 * @return 字符串
	 */
	public String get(String key);

	/**
	 * 根据key删除指定的cache.
	 * 
	 * @param key
	 *            Key
	 * @return 是否删除成功
	 */
	public boolean delete(String key);

	/**
	 * 将key及对应的数据缓存.
	 * 
	 * @param key
	 *            Key
	 * @param value
	 *            String数据
	 * @param expired
	 *            失效时间（单位：秒）
	 * @return 是否缓存成功
	 */
	public boolean set(String key, String value, int expired);

	/**
	 * 根据多个key返回多组缓存的数据.
	 * 
	 * @param keys
	 *            Key的集合
	 * @return 值是否可序列化的数据
	 */
	public Map<String, Serializable> mget(Set<String> keys);
}
