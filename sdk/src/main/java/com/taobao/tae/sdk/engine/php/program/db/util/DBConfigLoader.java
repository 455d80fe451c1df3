/*
 * Reads an application's database properties file into a DBConfig. The public load(String)
 * resolves the file's path. It returns null, after logging, when the file is absent or cannot be
 * parsed. When the file names no database, it uses the app name instead. The protected overloads
 * read the file as text in the platform encoding and then map each db.* key to a DBConfig field,
 * falling back to defaults.
 */
package com.taobao.tae.sdk.engine.php.program.db.util;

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
	
	public DBConfig load(String appName){
		
		DBConfig dbConfig = null;
		
		File appDBPropertiesFile = SDKFileSystemUtil.appDBPropertiesFile(appName);
		
		if(!appDBPropertiesFile.exists()){
			String message = String.format("TAE应用[%s] DB配置信息文件[%s]不存在！",appName,appDBPropertiesFile.getAbsolutePath());
			
			if(logger.isErrorEnabled()){
				logger.error(message);
			}
			
			// Null tells callers that no config exists; TAEDataSourceInitializer then falls back
			// to an embedded Derby database.
			return dbConfig;
		}
		
		try{
			
			dbConfig = load(appDBPropertiesFile);
			
			if(dbConfig != null && dbConfig.getDbName() == null){
				dbConfig.setDbName(appName);
			}
			
		}catch(Exception e){
			if(logger.isErrorEnabled()){
				String message = String.format("TAE应用[%s] DB配置信息文件[%s]配置错误！",appName,appDBPropertiesFile.getAbsolutePath());
				logger.error(message,e);
			}
		}
		
		return dbConfig;
	}

	protected DBConfig load(File appDBPropertiesFile) throws Exception {
		
		//step1 load db config file conetent
		Properties appDBProperties = new Properties();
		
		// The file is read as a string in the platform encoding rather than passed to
		// Properties.load(InputStream), which would decode it as ISO-8859-1. This keeps non-Latin
		// values intact.
		Reader reader = new StringReader(FileUtils.readFileToString(appDBPropertiesFile, SystemUtils.FILE_ENCODING));
		
		appDBProperties.load(reader);
		//step2 load dbconfig
		return load(appDBProperties);
	}
	
	protected DBConfig load(Properties appDBProperties)throws Exception{
		
		DBConfig dbConfig = new DBConfig();
		
		// Upper-casing lets "mysql" or "MySQL" match MYSQL. A name that is not an enum constant,
		// such as "derby", makes valueOf throw IllegalArgumentException.
		String dbTypeString = appDBProperties.getProperty("db.type","MySQL").toUpperCase();
		
		DBType dbType = DBType.valueOf(dbTypeString);
		
		String host = appDBProperties.getProperty("db.host","localhost");
		
		int port = Integer.parseInt(appDBProperties.getProperty("db.port","3306"));
		
		String username = appDBProperties.getProperty("db.username","root");
		
		String password = appDBProperties.getProperty("db.password","123456");
		
		// No default here: null is left for load(String) to replace with the app name.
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
