/*
 * Chooses and builds the DataSource for an application named after its directory. The config
 * returned by DBConfigLoader selects MySQL or embedded Derby, and a missing or unreadable config
 * falls back to Derby. Both paths end in a commons-dbcp BasicDataSource that carries the driver,
 * URL and credentials. No connection is opened here.
 */
package com.taobao.tae.sdk.app;

import com.taobao.tae.sdk.util.SDKFileSystemUtil;

import java.io.File;
import java.io.IOException;

import javax.annotation.Nonnull;
import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TAEDataSourceInitializer {
	private final Logger logger = LoggerFactory.getLogger(getClass());
	private final DBConfigLoader dbConfigLoader = new DBConfigLoader();
	/**
	 * 初始化DataSource
	 * @param appDirectory
	 * @throws IOException 
	 */
	public DataSource init(File appDirectory) throws IOException {
		// The application name is the last path element, e.g. /apps/shop gives "shop", and it keys
		// the config lookup.
		String appName = appDirectory.getName();
		DBConfig dbConfig = dbConfigLoader.load(appName);
		if(dbConfig==null) {
			return initDefaultDataSource(appName);
		}
		return initSpecifiedDataSource(appName, dbConfig);
	}
	/**
	 * 根据结构化的DB配置信息初始化数据源
	 * @param appName
	 * @param dbConfig
	 * @return
	 */
	private DataSource initSpecifiedDataSource(String appName, DBConfig dbConfig) {
		DataSource dataSource = null;
		DBType type = dbConfig.getDbType();
		// MYSQL and DERBY_EMBEDED build a data source; any other type makes this return null.
		switch(type) {
			case MYSQL:
				dataSource = initMySQLDataSource(appName, dbConfig);
				break;
			case DERBY_EMBEDED:
				dataSource = initDerbyEmbededDataSource(appName);
				break;
			default:
				break;
		}
		return dataSource;
	}
	
	/**
	 * 根据JDBC规范的数据源初始化
	 * @param driverClassName
	 * @param jdbcURL
	 * @param username
	 * @param password
	 * @return
	 */
	@Nonnull
	private DataSource initDataSource(String driverClassName, String jdbcURL, String username, String password) {
		BasicDataSource dataSource = new BasicDataSource();
		dataSource.setUrl(jdbcURL);
		dataSource.setUsername(username);
		dataSource.setPassword(password);
		
		dataSource.setDriverClassName(driverClassName);
		
		return dataSource;
	}
	
	private DataSource initMySQLDataSource(String appName, DBConfig dbConfig) {
		String host = dbConfig.getHost();
		int port = dbConfig.getPort();
		String dbName = appName;//使用当前应用名作为数据库名
		//jdbcURL
		String jdbcURL = String.format("jdbc:mysql://%s:%d/%s", host, port, dbName);
		String username = dbConfig.getUsername();
		String password = dbConfig.getPassword();
		String driverClassName = "com.mysql.jdbc.Driver";
		return initDataSource(driverClassName, jdbcURL, username, password);
	}
	
	/**
	 * 初始化默认的嵌入式数据库
	 * @param appName
	 * @return
	 */
	private DataSource initDefaultDataSource(String appName) {
		return initDerbyEmbededDataSource(appName);
	}
	
	/**
	 * 当应用无配置的话，默认使用Apache Derby嵌入式数据库
	 * @param appName
	 * @return
	 */
	private DataSource initDerbyEmbededDataSource(String appName) {
		String derbyEmbededDBDirectory = initDerbyEmbededDBDirectory(appName);
		// create=true makes Derby create the database at that path on the first connection if it
		// does not exist yet.
		String jdbcURL = String.format("jdbc:derby:%s;create=true", derbyEmbededDBDirectory);
		String driverClassName = "org.apache.derby.jdbc.EmbeddedDriver";
		// The embedded Derby database is opened with an empty username and password.
		DataSource dataSource = initDataSource(driverClassName, jdbcURL, "", "");
		return dataSource;
	}
	
	/**
	 * 获取用于应用内嵌入式数据库的目录，Apache Derby数据库使用
	 * @param appName
	 * @return
	 */
	private String initDerbyEmbededDBDirectory(String appName) {
		File appEmbededDBDirectory = SDKFileSystemUtil.appEmbededDBDirectory(appName);
		// An absolute path is used so the Derby URL does not depend on the current working
		// directory.
		return appEmbededDBDirectory.getAbsolutePath();
	}
	
	/**
	 * 初始化数据源
	 * @param dbDirectory
	 * @param dbName
	 * @return
	 */
	private DataSource initDataSource(File dbDirectory, String dbName) {
		String dbDirectoryPath = dbDirectory.getAbsolutePath();
		//使用嵌入的hsqldb，初始化数据源
		String url = "jdbc:hsqldb:file:" + dbDirectoryPath + SystemUtils.FILE_SEPARATOR + dbName;
		BasicDataSource dataSource = new BasicDataSource();
		dataSource.setDriverClassName("org.hsqldb.jdbcDriver");
		dataSource.setUrl(url);
		return dataSource;
	}
	
}
