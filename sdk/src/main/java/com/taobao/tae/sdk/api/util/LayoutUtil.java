/*
 * Loads the HTML template page for every LayoutType from the classpath once, when the class
 * initializes, and serves the pages from an unmodifiable map. The static block builds each page
 * path from the type's name and reads the resource in the platform file encoding. It records one
 * message for each page that is missing or cannot be read. If any message was recorded, it throws
 * an IllegalArgumentException with all of them, so initialization fails and no partial map is ever
 * published. The String overload resolves the enum through LayoutType.getLayoutType and then reads
 * the same map.
 */
package com.taobao.tae.sdk.api.util;

import com.google.common.collect.Maps;
import com.taobao.commons.lang.ClassLoaderUtil;
import com.taobao.commons.util.message.CallerClassMessage;
import com.taobao.tae.sdk.api.enums.LayoutType;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

import javax.annotation.Nonnull;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.SystemUtils;

/**
 * 布局模版页面工具类
 */
public abstract class LayoutUtil {

	private LayoutUtil() {
	}

	private static final Map<LayoutType, String> LAYOUT_TEMPLATE_PAGES_CONTENT_CACHE;

	/**
	 * The %s receives the layout type's name, so a name "x" is read from
	 * /META-INF/pages/layout-templates/x.html on the classpath.
	 */
	private static final String LAYOUT_TEMPLATE_PAGES_LOCATION_PATTERN = "/META-INF/pages/layout-templates/%s.html";

	private static final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;

	static {
		Map<LayoutType, String> layoutTemplatePagesCache = Maps.newLinkedHashMap();

		// Messages are collected instead of thrown on the first miss, so a single failure reports
		// every missing or unreadable page together.
		StringBuilder layoutPageErrorMessage = new StringBuilder();
		LayoutType[] layoutTypesArray = LayoutType.values();
		for (LayoutType type : layoutTypesArray) {
			String layoutTypeName = type.getName();
			String layoutPagePath = String.format(LAYOUT_TEMPLATE_PAGES_LOCATION_PATTERN, layoutTypeName);
			URL layoutPageResource = ClassLoaderUtil.getResource(layoutPagePath);
			if (layoutPageResource == null) {
				String message = defaultMessage.getMessage("layout.template.page.not.found", new Object[] {
						layoutTypeName, layoutPagePath });
				layoutPageErrorMessage.append(message).append(SystemUtils.LINE_SEPARATOR);
			} else {
				try {
					String layoutPageContent = IOUtils.toString(layoutPageResource, SystemUtils.FILE_ENCODING);
					layoutTemplatePagesCache.put(type, layoutPageContent);
				} catch (IOException e) {
					String message = defaultMessage.getMessage("layout.template.page.can.not.open", new Object[] {
							layoutTypeName, layoutPagePath });
					layoutPageErrorMessage.append(message).append(SystemUtils.LINE_SEPARATOR);
				}
			}
		}

		if (layoutPageErrorMessage.length() > 0) {
			throw new IllegalArgumentException(layoutPageErrorMessage.toString());
		}

		LAYOUT_TEMPLATE_PAGES_CONTENT_CACHE = Collections.unmodifiableMap(layoutTemplatePagesCache);
	}

	@Nonnull
	public static String getLayoutTemplatePageContent(LayoutType layoutType) {
		return LAYOUT_TEMPLATE_PAGES_CONTENT_CACHE.get(layoutType);
	}

	@Nonnull
	public static String getLayoutTemplatePageContent(String layoutTypeValue) throws NullPointerException,
			IllegalArgumentException {
		return getLayoutTemplatePageContent(LayoutType.getLayoutType(layoutTypeValue));
	}

}
