/*
 * Looks up rules from the classpath resource template/blacklist.properties, which is loaded once
 * into a static Properties object on the first call. The lookup method is synchronized, so
 * concurrent first calls load the file only once.
 */
package com.taobao.tae.sdk.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

public class BlackListRules {
	private static Logger logger = Logger.getLogger(BlackListRules.class);
	private static Properties ourProperties;

	public static synchronized String getRuleValue(String pKey) {
		// If loading throws IOException, the empty Properties object stays cached and is never
		// reloaded, so every later lookup returns null.
		if (ourProperties == null) {
			InputStream aInputStream = PropertyLoader.class.getClassLoader()
					.getResourceAsStream("template/blacklist.properties");
			ourProperties = new Properties();
			try {
				ourProperties.load(aInputStream);
			} catch (IOException aException) {
				logger.error(
						"Failed to load properties file:"
								+ "template/blacklist.properties", aException);
			} finally {
				IOUtils.closeQuietly(aInputStream);
			}
		}
		return (ourProperties.getProperty(pKey));
	}

}
