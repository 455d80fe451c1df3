/*
 * Builds an application's DataSource from its database config. init takes the app name from the
 * directory name and asks DBConfigLoader for the config. When no config loads, it falls back to an
 * embedded Derby database in the app's embedded-DB directory. Each data source built here is a
 * DBCP BasicDataSource given only a driver class, URL and credentials.
 */
package com.taobao.tae.sdk.engine.php.program.db.util;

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

	public DataSource init(File appDirectory) throws IOException {

		// getName gives the last path segment; for example, a directory /apps/shop yields "shop".
		String appName = appDirectory.getName();
		
		DBConfig dbConfig = dbConfigLoader.load(appName);
		
		// Null covers both a missing properties file and one that failed to parse.
		if(dbConfig == null){
			return initDefaultDataSource(appName);
		}
		
		return initSpecifiedDataSource(appName,dbConfig);
	}
	
	private DataSource initSpecifiedDataSource(String appName,DBConfig dbConfig) {
		
		DataSource dataSource = null;
		
		DBType type = dbConfig.getDbType();
		
		// MYSQL and DERBY_EMBEDED build a data source here. Every other type returns null rather
		// than the default.
		switch(type){
		
			case MYSQL:
				dataSource = initMySQLDataSource(dbConfig);
				break;
			case DERBY_EMBEDED:
				// For Derby, the config's host, port, credentials and database name are ignored;
				// only the app's directory is used.
				dataSource = initDerbyEmbededDataSource(appName);
				break;
			default:
				break;
		}
		
		return dataSource;
	}

	@Nonnull
	private DataSource initDataSource(String driverClassName,String jdbcURL,String username,String password){
		
		// BasicDataSource opens no connection here. Loading the driver and connecting wait until
		// the first getConnection, so a bad URL or missing driver shows up then.
		BasicDataSource dataSource = new BasicDataSource();
		dataSource.setUrl(jdbcURL);
		dataSource.setUsername(username);
		dataSource.setPassword(password);
		dataSource.setDriverClassName(driverClassName);
		
		return dataSource;
	}

	private DataSource initMySQLDataSource(DBConfig dbConfig) {

		String host = dbConfig.getHost();
		int port = dbConfig.getPort();
		String dbName = dbConfig.getDbName();
		
		String jdbcURL = String.format("jdbc:mysql://%s:%d/%s", host,port,dbName);
		String username = dbConfig.getUsername();
		String password = dbConfig.getPassword();
		
		String driverClassName = "com.mysql.jdbc.Driver";
		
		return initDataSource(driverClassName, jdbcURL, username, password);
	}

	private DataSource initDefaultDataSource(String appName) {
		return initDerbyEmbededDataSource(appName);
	}
	
	private DataSource initDerbyEmbededDataSource(String appName){
		
		String derbyEmbededDBDirectory = initDerbyEmbededDBDirectory(appName);
		
		// create=true makes Derby create the database on first connect when none exists at that
		// path.
		String jdbcURL = String.format("jdbc:derby:%s;create=true", derbyEmbededDBDirectory);
		
		String driverClassName = "org.apache.derby.jdbc.EmbeddedDriver";
		
		// Empty strings are used because the embedded database is opened without credentials.
		DataSource dataSource = initDataSource(driverClassName, jdbcURL, "", "");
		
		return dataSource;
	}

	private String initDerbyEmbededDBDirectory(String appName) {

		File appEmbededDBDirectory = SDKFileSystemUtil.appEmbededDBDirectory(appName);

		return appEmbededDBDirectory.getAbsolutePath();
	}

	/**
	 * Joins directory and name with the platform separator. For example, directory /d and name app
	 * give jdbc:hsqldb:file:/d/app. No username or password is set.
	 */
	private DataSource initDataSource(File dbDirectory, String dbName) {

		String dbDirectoryPath = dbDirectory.getAbsolutePath();

		String url = "jdbc:hsqldb:file:" + dbDirectoryPath+ SystemUtils.FILE_SEPARATOR + dbName;

		BasicDataSource dataSource = new BasicDataSource();
		dataSource.setDriverClassName("org.hsqldb.jdbcDriver");
		dataSource.setUrl(url);

		return dataSource;
	}
}
