package com.taobao.tae.sdk.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * The PropertyLoader class is used to load properties files from an indicated
 * name.
 *
 */
public class PropertyLoader {
	private static Logger logger = Logger.getLogger(PropertyLoader.class);
	/**
	 * A concurrent map lets several threads read and fill the cache without external locking.
	 */
	private static Map<String, Properties> propertiesStore = new ConcurrentHashMap<String, Properties>();

	/**
	 * This static method loads the properties file (cached per name) and
	 * returns a Properties object.
	 * 
	 * @param pPropertyFileName
	 *            The classpath name of the properties file.
	 * @return A Properties object
	 */
	public static Properties loadProperties(String pPropertyFileName) {
		// Entries are cached per name for the life of the class. A failed load still caches an
		// empty Properties, so later calls do not retry.
		if (propertiesStore.containsKey(pPropertyFileName)) {
			return propertiesStore.get(pPropertyFileName);
		}
		InputStream aInputStream = PropertyLoader.class.getClassLoader().getResourceAsStream(pPropertyFileName);
		Properties propertyies = new Properties();

		try {
			if (aInputStream == null) {
				throw new IOException("Resource not found on classpath: " + pPropertyFileName);
			}
			propertyies.load(aInputStream);
		} catch (IOException aException) {
			logger.error("Failed to load properties file:" + pPropertyFileName, aException);
		} finally {
			IOUtils.closeQuietly(aInputStream);
		}
		propertiesStore.put(pPropertyFileName, propertyies);
		return propertyies;
	}
}
