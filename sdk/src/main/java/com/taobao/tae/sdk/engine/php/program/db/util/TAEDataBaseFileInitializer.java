/*
 * Creates an application's on-disk database layout. This is a DB directory, a scripts directory
 * with DML and DDL subdirectories, and a config directory holding a properties file seeded from a
 * classpath template. Every path comes from SDKFileSystemUtil keyed by appName. Each step skips
 * what already exists, so repeated init calls leave directories and an edited properties file
 * untouched.
 */
package com.taobao.tae.sdk.engine.php.program.db.util;

import com.taobao.commons.lang.ClassLoaderUtil;
import com.taobao.tae.sdk.util.SDKFileSystemUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TAEDataBaseFileInitializer {
	
	private final Logger logger = LoggerFactory.getLogger(getClass());
	
	private final String appName;
	
	public TAEDataBaseFileInitializer(String appName){
		this.appName = appName;
	}
	
	public void init(){
		
		File appDBDirectory = SDKFileSystemUtil.appDBDirectory(appName);
		// Logs only when this call created the directory. An existing directory or a failed mkdirs
		// logs nothing, and init continues either way.
		if(!appDBDirectory.exists() && appDBDirectory.mkdirs()){
			if(logger.isInfoEnabled()){
				String message = String.format("TAE应用[%s]DB目录[%s]创建成功！",appName,appDBDirectory.getAbsolutePath());
				logger.info(message);
			}
		}
		
		initAppDBScriptsDirectory();
		
		initAppDBConfigDirectory();
	}

	private void initAppDBScriptsDirectory() {

		File appDBScriptsDirectroy = SDKFileSystemUtil.appDBScriptsDirectroy(appName);
		
		// The later steps use mkdir, which does not create missing parent directories. If it
		// fails, the only effect is that no info message is logged.
		if(!appDBScriptsDirectroy.exists() && appDBScriptsDirectroy.mkdir()){
			if(logger.isInfoEnabled()){
				String message = String.format("TAE应用[%s]DB脚本目录[%s]创建成功！",appName,appDBScriptsDirectroy.getAbsolutePath());
				logger.info(message);
			}
		}
		
		initAppDMLScriptsDirectory();
		
		initAppDDLScriptsDirectory();
	}

	private void initAppDMLScriptsDirectory() {

		File appDMLScriptsDirectroy = SDKFileSystemUtil.appDMLScriptsDirectroy(appName);
		
		if(!appDMLScriptsDirectroy.exists() && appDMLScriptsDirectroy.mkdir()){
			if(logger.isInfoEnabled()){
				String message = String.format("TAE应用[%s]DB DML脚本目录[%s]创建成功！",appName,appDMLScriptsDirectroy.getAbsolutePath());
				logger.info(message);
			}
		}
	}
	
	private void initAppDDLScriptsDirectory() {

		File appDDLScriptsDirectroy = SDKFileSystemUtil.appDDLScriptsDirectroy(appName);
		
		if(!appDDLScriptsDirectroy.exists() && appDDLScriptsDirectroy.mkdir()){
			if(logger.isInfoEnabled()){
				String message = String.format("TAE应用[%s]DB DDL脚本目录[%s]创建成功！",appName,appDDLScriptsDirectroy.getAbsolutePath());
				logger.info(message);
			}
		}
	}

	private void initAppDBConfigDirectory() {

		File appDBConfigDirectory = SDKFileSystemUtil.appDBConfigDirectory(appName);
		
		if(!appDBConfigDirectory.exists() && appDBConfigDirectory.mkdir()){
			if(logger.isInfoEnabled()){
				String message = String.format("TAE应用[%s]DB配置目录[%s]创建成功！",appName,appDBConfigDirectory.getAbsolutePath());
				logger.info(message);
			}
		}
		
		initAppDBPropertiesFile();
	}

	private void initAppDBPropertiesFile() {
		File appDBPropertiesFile = SDKFileSystemUtil.appDBPropertiesFile(appName);
		
		// An existing file is never overwritten, so values edited for DBConfigLoader survive later
		// init calls.
		if(!appDBPropertiesFile.exists()){
			try{
				String content = loadAppDBPropetiesTemplateFileContent();
				FileUtils.writeStringToFile(appDBPropertiesFile, content, SystemUtils.FILE_ENCODING);
			}catch(IOException e){
				if(logger.isErrorEnabled()){
					logger.error(e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * The template is read in the same platform encoding used to write the file here and to read
	 * it in DBConfigLoader. The stream is closed even when reading fails.
	 */
	private String loadAppDBPropetiesTemplateFileContent()throws IOException {
		
		URL url = ClassLoaderUtil.getResource("/META-INF/config/db/db-template.properties");
		InputStream inputStream = url.openStream();
		try{
			return IOUtils.toString(inputStream, SystemUtils.FILE_ENCODING);
		}finally{
			IOUtils.closeQuietly(inputStream);
		}
	}
}
