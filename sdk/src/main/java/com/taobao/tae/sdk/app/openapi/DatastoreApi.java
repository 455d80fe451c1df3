/*
 * Contract for a string key-value store with batch reads and views of named row tables.
 */
package com.taobao.tae.sdk.app.openapi;

import java.util.List;
import java.util.Map;

public interface DatastoreApi {

	public TableOperations boundTableOps(String table,Map<String,Object> option);
	
	
	boolean put(String k, String v);
	
	String get(String k);
	
	boolean delete(String k);
	
	Map<String,String> mget(List<String> keys);
}
