/*
 * Contract for a string cache whose entries are added with an expiry.
 */
package com.taobao.tae.sdk.app.openapi;

public interface DistributedCacheOpenApi {
	
	String get(String key);
	
	void delete(String key);
	
	void add(String key,String value,int expired);
	

}
