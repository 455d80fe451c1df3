/*
 * Supplies TBML filter config files from a local location. Each load reads the file at the
 * location prefix plus the requested name, decoded as GBK, and wraps the text in a TBMLFile
 * stamped with the current time. Blank content is logged as a warning but still returned.
 */
package com.taobao.tae.sdk.api.filter;

import com.taobao.tae.sdk.api.config.Configs;
import com.taobao.top.tbml.resourceloader.FileLoader;
import com.taobao.top.tbml.resourceloader.TBMLFile;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SdkLocaleFileLoader extends FileLoader {
	private static final String SDK_DIAMOND_CONTENT_ENCODING = "GBK";
	private static final Logger logger = LoggerFactory.getLogger(SdkFileLoader.class);
	private String location;

	public SdkLocaleFileLoader() {
		this("classpath:/META-INF/tbml-filter/");
	}
	
	/**
	 * The location and the name are joined by plain concatenation, so the location must end with a
	 * separator. With the default, the name "a.xml" reads "classpath:/META-INF/tbml-filter/a.xml".
	 */
	public SdkLocaleFileLoader(String location) {
		this.location = location;
	}

	@Override
	public TBMLFile load(String name) {

		if (logger.isInfoEnabled()) {
			logger.info(String.format("Load TBMLFilter File : %s !", name));
		}

		TBMLFile tbmlFile = new TBMLFile();
		String content = Configs.getLocalContent(location + name, SDK_DIAMOND_CONTENT_ENCODING);

		if (StringUtils.isBlank(content)) {
			if (logger.isWarnEnabled()) {
				logger.warn(String.format("TBMLFilter Config File[name: %s] is Empty!", name));
			}
		}

		tbmlFile.setName(name);
		tbmlFile.setContent(content);
		tbmlFile.setLastModified(System.currentTimeMillis());

		return tbmlFile;
	}
}
