/*
 * Prepares the on-disk layout that an application's database setup needs. init creates the DB
 * directory, then the scripts directory with its DML and DDL subdirectories, then the config
 * directory. Last, it copies a bundled db.properties template into place when no such file exists
 * yet. Every step checks for existence first, so repeated calls leave existing directories and an
 * edited properties file untouched. A failed directory creation is neither logged nor raised; only
 * an IOException from the template copy is logged.
 */
package com.taobao.tae.sdk.app;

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
	/**
	 * 构造函数
	 */
	public TAEDataBaseFileInitializer(String appName) {
		this.appName = appName;
	}
	
	/**
	 * 初始化依赖文件
	 */
	public void init() {
		File appDBDirectory = SDKFileSystemUtil.appDBDirectory(appName);
		if(!appDBDirectory.exists()) {
			// mkdirs creates any missing parents as well. The later steps use mkdir, which fails
			// when a parent is missing, so they rely on the directories above them already
			// existing.
			boolean success = appDBDirectory.mkdirs();
			if(success) {
				//db的directory创建成功
				if(logger.isInfoEnabled()) {
					String message = String.format("TAE应用[%s]DB目录[%s]创建成功！", appName, appDBDirectory.getAbsolutePath());
					logger.info(message);
				}
			}
		}
		// Scripts directories are set up before the config directory and its properties file; the
		// two branches do not depend on each other's results.
		initAppDBScriptsDirectory();
		initAppDBConfigDirectory();
	}
	
	private void initAppDBScriptsDirectory() {
		File appDBScriptsDirectroy = SDKFileSystemUtil.appDBScriptsDirectroy(appName);
		if(!appDBScriptsDirectroy.exists()) {
			boolean success = appDBScriptsDirectroy.mkdir();
			if(success) {
				//创建成功
				if(logger.isInfoEnabled()) {
					String message = String.format("TAE应用[%s]DB脚本目录[%s]创建成功！", appName, appDBScriptsDirectroy.getAbsolutePath());
					logger.info(message);
				}
			}
		}
		// The subdirectories are attempted only after the scripts directory step, since mkdir
		// cannot create them under a missing parent.
		initAppDMLScriptsDirectory();
		initAppDDLScriptsDirectory();
	}
	
	private void initAppDMLScriptsDirectory() {
		File appDMLScriptsDirectroy = SDKFileSystemUtil.appDMLScriptsDirectroy(appName);
		if(!appDMLScriptsDirectroy.exists()) {
			boolean success = appDMLScriptsDirectroy.mkdir();
			if(success) {
				//创建成功
				if(logger.isInfoEnabled()) {
					String message = String.format("TAE应用[%s]DB DML脚本目录[%s]创建成功！", appName, appDMLScriptsDirectroy.getAbsolutePath());
					logger.info(message);
				}
			}
		}
	}
	
	private void initAppDDLScriptsDirectory() {
		File appDDLScriptsDirectroy = SDKFileSystemUtil.appDDLScriptsDirectroy(appName);
		if(!appDDLScriptsDirectroy.exists()) {
			boolean success = appDDLScriptsDirectroy.mkdir();
			if(success) {
				//创建成功
				if(logger.isInfoEnabled()) {
					String message = String.format("TAE应用[%s]DB DDL脚本目录[%s]创建成功！", appName, appDDLScriptsDirectroy.getAbsolutePath());
					logger.info(message);
				}
			}
		}
	}
	
	private void initAppDBConfigDirectory() {
		File appDBConfigDirectory = SDKFileSystemUtil.appDBConfigDirectory(appName);
		if(!appDBConfigDirectory.exists()) {
			boolean success = appDBConfigDirectory.mkdir();
			if(success) {
				//创建成功
				if(logger.isInfoEnabled()) {
					String message = String.format("TAE应用[%s]DB配置目录[%s]创建成功！", appName, appDBConfigDirectory.getAbsolutePath());
					logger.info(message);
				}
			}
		}
		// Runs even when the directory already existed, so a deleted properties file is restored
		// from the template on the next init.
		initAppDBPropertiesFile();
		
	}
	
	/**
	 * 拷贝模板文件
	 */
	private void initAppDBPropertiesFile() {
		File appDBPropertiesFile = SDKFileSystemUtil.appDBPropertiesFile(appName);
		// An existing file is never overwritten, so values a user has set survive later inits.
		if(!appDBPropertiesFile.exists()) {
			try {
				String content = loadAppDBPropetiesTemplateFileContent();
				FileUtils.writeStringToFile(appDBPropertiesFile, content, SystemUtils.FILE_ENCODING);
			} catch(IOException e) {
				if(logger.isErrorEnabled()) {
					logger.error(e.getMessage(), e);
				}
			}
		}
	}
	
	/**
	 * 加载模板文件
	 * @return
	 * @throws IOException
	 */
	private String loadAppDBPropetiesTemplateFileContent() throws IOException {
		URL url = ClassLoaderUtil.getResource("/META-INF/config/db/db-template.properties");
		InputStream inputStream = url.openStream();
		try {
			return IOUtils.toString(inputStream, SystemUtils.FILE_ENCODING);
		} finally {
			// The stream is closed in finally even when reading fails; closeQuietly swallows any
			// error raised while closing.
			IOUtils.closeQuietly(inputStream);
		}
	}
}
