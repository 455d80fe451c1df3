/*
 * Helpers for per-application setup: building a log4j logger from a shared XML configuration,
 * forming a public host name from an application name, and reading a config file into a Config
 * object. getAppLogger publishes the application name and directory as system properties only
 * while the XML is read, and removes them afterwards.
 */
package com.taobao.tae.sdk.api.util;

import com.google.common.collect.Maps;
import com.taobao.commons.lang.ClassLoaderUtil;
import com.taobao.tae.config.ConfigParseException;
import com.taobao.tae.config.ConfigParser;
import com.taobao.tae.config.domain.Config;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.Properties;

import javax.annotation.Nonnull;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.SystemUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * 应用工具类
 */
public abstract class AppUtil {

  public static final String APP_NAME_PROPERTY_NAME = "app.name";
  public static final String APP_DIRECTORY_PATH_PROPERTY_NAME = "app.directory.path";

  private static final Map<String, Logger> appLoggersCache = Maps.newHashMap();

  /**
   * 获取应用对应的Java Logger
   * 
   * @param appDirectory 应用目录
   * @return 应用对应的Java Logger
   */
  public static Logger getAppLogger(File appDirectory) {

    String appName = appDirectory.getName();
    // Keyed by the directory's last path element, so two directories with the same name share one
    // entry.
    Logger logger = appLoggersCache.get(appName);

    if (logger != null) {
      return logger;
    }

    String appDirectoryPath = appDirectory.getAbsolutePath();
    Properties systemProperties = System.getProperties();

    // System properties are process-wide. Locking the class keeps two threads from overwriting
    // each other's values while one configuration is read, and the finally block removes them even
    // if configuring fails.
    synchronized (AppUtil.class) {
      try {
        systemProperties.setProperty(APP_NAME_PROPERTY_NAME, appName);
        systemProperties.setProperty(APP_DIRECTORY_PATH_PROPERTY_NAME, appDirectoryPath);

        URL appLog4jConfigURL = ClassLoaderUtil.getResource("/META-INF/config/app-log4j.xml");
        DOMConfigurator.configure(appLog4jConfigURL);

        logger = Logger.getLogger(appName);
      } finally {
        systemProperties.remove(APP_NAME_PROPERTY_NAME);
        systemProperties.remove(APP_DIRECTORY_PATH_PROPERTY_NAME);
      }
    }

    return logger;
  }

  /**
   * 获取应用对应的外网访问地址
   * 
   * @param appName 应用名称
   * @return 应用对应的外网访问地址
   */
  @Nonnull
  public static String getAppHost(String appName) {
    return appName + ".taobaoapps.net";
  }
  
  /**
   * 获取应用配置信息
   * 
   * @param appYmalConfigFile 应用配置文件
   * @return 应用配置信息
   * @throws IOException 读取或解析失败时
   */
  public static Config parseConfig(File appYmalConfigFile) throws IOException {
    
    // Decodes with the JVM's file.encoding setting, so the same file can read differently on
    // machines with other defaults.
    String configContent = FileUtils.readFileToString(appYmalConfigFile, SystemUtils.FILE_ENCODING);
    Config config = null;
    
    try {
      config = ConfigParser.parse(configContent);
    } catch (ConfigParseException e) {
      // Only the message carries over; the parse exception itself is not attached as the cause.
      throw new IOException(e.getMessage());
    }
    
    return config;
  }
}
