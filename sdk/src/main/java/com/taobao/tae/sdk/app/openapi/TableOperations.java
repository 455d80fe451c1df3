/*
 * Row operations on one table: read selected columns, replace a row, delete it.
 */
package com.taobao.tae.sdk.app.openapi;

import java.util.List;
import java.util.Map;

public interface TableOperations {

	public Map<String,String> selectRow(String key,List<String> columns);
	
	public void updateRow(String key,Map<String,String> value);
	
	public void deleteRow(String key);
}
