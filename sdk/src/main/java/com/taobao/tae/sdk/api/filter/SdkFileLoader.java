/*
 * Supplies TBML filter config files from the remote config source behind Configs. Each load
 * fetches the content stored under a fixed group id, keyed by the requested name, and wraps it in
 * a TBMLFile. Blank content is only logged as a warning and is still returned.
 */
package com.taobao.tae.sdk.api.filter;

import com.taobao.tae.sdk.api.config.Configs;
import com.taobao.top.tbml.resourceloader.FileLoader;
import com.taobao.top.tbml.resourceloader.TBMLFile;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SdkFileLoader extends FileLoader {
	private static final Logger logger = LoggerFactory.getLogger(SdkFileLoader.class);
	/**
	 * 过滤配置文件组ID
	 */
	private static final String TBMLFILTER_GROUP_ID = "com.aliexpress.tbmlfilter";

	@Override
	public TBMLFile load(String name) {

		if (logger.isInfoEnabled()) {
			logger.info(String.format("Load TBMLFilter File : %s !", name));
		}

		TBMLFile tbmlFile = new TBMLFile();
		String content = Configs.getDiamondContent(TBMLFILTER_GROUP_ID, name);

		if (StringUtils.isBlank(content)) {
			if (logger.isWarnEnabled()) {
				logger.warn(String.format("TBMLFilter Config File[name: %s] is Empty!", name));
			}
		}

		tbmlFile.setName(name);
		tbmlFile.setContent(content);
		// The timestamp records when the content was fetched, not when it last changed at the
		// source.
		tbmlFile.setLastModified(System.currentTimeMillis());

		return tbmlFile;
	}
}
