/*
 * Static, process-wide registry from application names to DataSource instances. It is backed by a
 * concurrent map, so registration and lookup can happen on different threads.
 */
package com.taobao.tae.sdk.engine.php.program.db.util;

import com.google.common.collect.Maps;
import com.taobao.commons.web.servlet.listener.ThreadLocalContextBindingServletRequestListener;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;

/**
 * Per-application data sources; the no-argument lookup takes the app name
 * from the current request's attribute {@link #APP_NAME_CONTEXT_NAME}.
 */
public class DataSourcePool {
	
	public static final String APP_NAME_CONTEXT_NAME = "_appName_";
	
	/**
	 * Guava's newConcurrentMap returns a ConcurrentHashMap, which rejects null keys and values. A
	 * null appName in put or get throws NullPointerException.
	 */
	private static Map<String,DataSource> dataSourceCache = Maps.newConcurrentMap();

	public static void setDataSource(String appName, DataSource dataSource){
		dataSourceCache.put(appName, dataSource);
	}
	
	public static DataSource getDataSource(String appName){
		return dataSourceCache.get(appName);
	}
	
	public static DataSource getDataSource(){
		HttpServletRequest request = ThreadLocalContextBindingServletRequestListener.getRequest();
		// The attribute must already hold the app name for this request. If it is absent, the null
		// name makes the map lookup throw.
		String appName = (String)request.getAttribute(APP_NAME_CONTEXT_NAME);
		return getDataSource(appName);
	}
}
