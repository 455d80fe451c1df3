/*
 * Holds data sources in two separate stores. The first is one per web application, kept as a
 * ServletContext attribute and reached either directly or through the request bound to the current
 * thread. The second is a static map of MySQL pools keyed by database name and created lazily on
 * first lookup. Nothing here copies entries between the two stores.
 */
package com.taobao.tae.sdk.app;

import com.taobao.commons.web.servlet.listener.ThreadLocalContextBindingServletRequestListener;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;

public class DataSourcePool {
	private static String username ="root";
	private static String password = "<db-password>";
	
	/**
	 * 保存数据源，一个数据库一个数据源，key为数据库名
	 */
	private static Map<String,DataSource> DS_POOL = new HashMap<String,DataSource>();
	
	public static void setDataSource(ServletContext servletContext, DataSource dataSource) {
		servletContext.setAttribute("tae.app.data.source", dataSource);
	}
	
	/**
	 * 获取应用servletContext下的数据源，一个app一个数据源
	 * @param servletContext
	 * @return
	 */
	public static DataSource getDataSource(ServletContext servletContext) {
		DataSource dataSource = (DataSource) servletContext.getAttribute("tae.app.data.source");
		return dataSource;
	}
	
	/**
	 * 获取当前请求所在应用的DataSource实例
	 * @return
	 */
	public static DataSource getDataSource() {
		// Works only on a thread whose request was bound by the listener. getSession() also
		// creates a session if the request has none.
		HttpServletRequest request = ThreadLocalContextBindingServletRequestListener.getRequest();
		ServletContext servletContext = request.getSession().getServletContext();
		return getDataSource(servletContext);
	}
	
	/**
	 * Synchronized because the HashMap is not thread-safe, and so that two threads asking for the
	 * same name cannot each build a pool.
	 */
	public static synchronized DataSource getDataSource(String dbName) {
		
		DataSource ds = DS_POOL.get(dbName);
		
		if(ds==null){
			BasicDataSource temp = new BasicDataSource();
			temp.setDriverClassName("com.mysql.jdbc.Driver");
			temp.setUrl("jdbc:mysql://127.0.0.1:3306/" + dbName + "?useUnicode=true&characterEncoding=GBK&autoReconnect=true&zeroDateTimeBehavior=convertToNull");
			temp.setUsername(username);
			temp.setPassword(password);
			
			ds = temp;
			DS_POOL.put(dbName, ds);
		}
		
		return ds;
	}
}
