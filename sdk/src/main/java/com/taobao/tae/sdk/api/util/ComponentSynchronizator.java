/*
 * Fills the shared component cache: for each business type that has a configured layout component
 * ID, it downloads that component's template over HTTP, unescapes HTML entities and stores the
 * result, replacing any earlier entry.
 */
package com.taobao.tae.sdk.api.util;

import com.taobao.tae.sdk.api.config.Configs;
import com.taobao.tae.sdk.api.enums.BizType;

import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ComponentSynchronizator {

	public static final ComponentSynchronizator INSTANCE = new ComponentSynchronizator();

	private final ComponentCache componentCache = ComponentCache.INSTANCE;

	private static final Logger logger = LoggerFactory.getLogger(ComponentSynchronizator.class);

	private ComponentSynchronizator() {

	}

	public void synchronize() {

		Map<BizType, Integer> bizTypeIntegerMap = Configs.getTaeAppBizTypeLayoutComponentMapping();
		for (BizType bizType: BizType.values()) {
			Integer componentID = bizTypeIntegerMap.get(bizType);
			// Types without a mapped ID are skipped and keep whatever the cache already holds.
			if (componentID != null) {
				String url = Configs.getNoRenderComponentSyncURL(componentID.toString());
				logger.error("======component sync url: " + url);
				String templateCode =
						ModuleUtil.getHttpContent(url);
				componentCache.add(bizType, StringEscapeUtils.unescapeHtml(templateCode));
			}
		}

	}
}
