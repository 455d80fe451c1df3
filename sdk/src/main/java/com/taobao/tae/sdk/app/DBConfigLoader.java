/*
 * Builds a DBConfig for an application from its db.properties file. The public load(String)
 * locates the file and returns null when it is absent, so the caller can fall back to a default
 * database. Otherwise it delegates to load(File), which reads the text into Properties and passes
 * them to load(Properties) to map each key to a field. Any exception thrown while parsing is
 * logged and also yields null.
 */
package com.taobao.tae.sdk.app;

import com.taobao.tae.sdk.util.SDKFileSystemUtil;

import java.io.File;
import java.io.Reader;
import java.io.StringReader;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DBConfigLoader {
	private final Logger logger = LoggerFactory.getLogger(getClass());
	
	public DBConfig load(String appName) {
		DBConfig dbConfig = null;
		//数据库配置文件
		File appDBPropertiesFile = SDKFileSystemUtil.appDBPropertiesFile(appName);
		boolean appDBPropertiesFileExists = appDBPropertiesFile.exists();
		if(!appDBPropertiesFileExists) {
			//db配置文件不存在，返回null，由调用方使用默认的嵌入式数据库
			if(logger.isErrorEnabled()) {
				String message = String.format("TAE应用[%s] DB配置信息文件[%s]不存在！", appName, appDBPropertiesFile.getAbsolutePath());
				logger.error(message);
			}
			return dbConfig;
		} 
		try {
			dbConfig = load(appDBPropertiesFile);
			if(dbConfig!=null && dbConfig.getDbName()==null) {
				//如果没有指定数据库名，则使用应用名作为数据库名
				dbConfig.setDbName(appName);
			}
		} catch(Exception e) {
			if(logger.isErrorEnabled()) {
				String message = String.format("TAE应用[%s] DB配置信息文件[%s]配置错误！", appName, appDBPropertiesFile.getAbsolutePath());
				logger.error(message, e);
			}
		}
		return dbConfig;
	}

	protected DBConfig load(File appDBPropertiesFile) throws Exception {
		/**
		 * 读取db.properties文件中的配置信息
		 */
		Properties appDBProperties = new Properties();
		// The file is read into a string with the platform encoding before parsing, rather than
		// letting Properties.load(InputStream) decode the bytes as ISO-8859-1.
		Reader reader = new StringReader(FileUtils.readFileToString(appDBPropertiesFile, SystemUtils.FILE_ENCODING));
		appDBProperties.load(reader);
		return load(appDBProperties);
	}

	protected DBConfig load(Properties appDBProperties) throws Exception {
		DBConfig dbConfig = new DBConfig();

		String dbTypeString = appDBProperties.getProperty("db.type", "MySQL");
		// The type is upper-cased before the enum lookup, so "mysql" maps to MYSQL. A value that
		// names no constant throws IllegalArgumentException, which load(String) logs and turns
		// into null.
		dbTypeString = dbTypeString.toUpperCase();
		DBType dbType = DBType.valueOf(dbTypeString);

		String host = appDBProperties.getProperty("db.host", "localhost");
		
		// A port value that is not a number throws NumberFormatException here, with the same null
		// outcome.
		int port = Integer.parseInt(appDBProperties.getProperty("db.port", "3306"));
		
		String username = appDBProperties.getProperty("db.username", "root");
		
		String password = appDBProperties.getProperty("db.password", "<db-password>");

		String dbName = appDBProperties.getProperty("db.name");

		dbConfig.setDbType(dbType);

		dbConfig.setHost(host);

		dbConfig.setPort(port);

		dbConfig.setUsername(username);

		dbConfig.setPassword(password);

		dbConfig.setDbName(dbName);
		return dbConfig;
	}
}
