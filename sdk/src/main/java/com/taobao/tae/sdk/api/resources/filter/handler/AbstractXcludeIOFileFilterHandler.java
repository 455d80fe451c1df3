/*
 * Base class for the directory filter handlers. It parses a template's site.xml or a module's
 * module.xml and caches each parsed model in the caller's context map, keyed by the descriptor's
 * path. Parse failures are logged through a message lookup instead of being thrown. Subclasses
 * call the parse methods from handle and return a filter that matches nothing when the result is
 * null. As a result, several handlers that share one context parse each descriptor only once.
 */
package com.taobao.tae.sdk.api.resources.filter.handler;

import com.taobao.commons.io.resources.handler.XcludeIOFileFilterHandler;
import com.taobao.commons.util.message.CallerClassMessage;
import com.taobao.tae.sdk.api.model.ModuleTemplate;
import com.taobao.tae.sdk.api.model.SiteTemplate;
import com.taobao.tae.sdk.api.util.TemplateUtil;

import java.io.File;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 抽象目录过滤处理器
 * 
 */
public abstract class AbstractXcludeIOFileFilterHandler implements XcludeIOFileFilterHandler {

	/**
	 * The logger is named after the concrete subclass, because getClass() is resolved at runtime.
	 */
	protected final Logger logger = LoggerFactory.getLogger(getClass());

	private final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;

	/**
	 * 解析模板描述文件（site.xml元素定义和module.xml元素定义相同）
	 * 
	 * @param templateDirectory
	 *            主题根目录
	 * 
	 * @param context
	 *            线程上下文，用于传输参数
	 */
	protected SiteTemplate parseSiteTemplate(File templateDirectory, Map<String, Object> context) {
		// The descriptor is always site.xml directly inside templateDirectory. Its absolute path
		// with a leading underscore becomes the cache key: for example, /w/t1 gives
		// "_/w/t1/site.xml".
		File siteDescriptor = new File(templateDirectory, "site.xml");
		// 得到context中的缓存对象的name
		String contextName = "_" + siteDescriptor.getAbsolutePath();
		SiteTemplate siteTemplate = (SiteTemplate) context.get(contextName);
		if (siteTemplate == null) {
			try {
				siteTemplate = TemplateUtil.parseSite(siteDescriptor);
				context.put(contextName, siteTemplate);
			} catch (Exception e) {
				// A failed parse is logged and null is returned. Nothing is cached, so a later
				// call for the same directory tries to parse again.
				logError("site.template.parse.error", siteDescriptor.getAbsolutePath(), e.getMessage());
			}
		}

		return siteTemplate;
	}

	/**
	 * 解析模块描述文件（site.xml元素定义和module.xml元素定义相同）
	 * 
	 * @param moduleDirectory
	 *            模块根目录
	 * 
	 * @param context
	 *            线程上下文，用于传输参数
	 */
	protected ModuleTemplate parseModuleTemplate(File moduleDirectory, Map<String, Object> context) {
		// Uses the same caching as parseSiteTemplate but for module.xml. For example, /w/m/abc
		// gives the key "_/w/m/abc/module.xml". Site and module keys for one directory differ
		// because the file names differ.
		File moduleDescriptor = new File(moduleDirectory, "module.xml");

		// 得到context中的缓存对象的name
		String contextName = "_" + moduleDescriptor.getAbsolutePath();
		ModuleTemplate moduleTemplate = (ModuleTemplate) context.get(contextName);
		if (moduleTemplate == null) {
			try {
				moduleTemplate = TemplateUtil.parseModule(moduleDescriptor);
				context.put(contextName, moduleTemplate);
			} catch (Exception e) {
				logError("module.template.parse.error", moduleDescriptor.getAbsolutePath(), e.getMessage());
			}
		}

		return moduleTemplate;
	}

	protected void logError(String messageKey, Object... arguments) {
		// The message is formatted only when error logging is enabled, so a disabled logger costs
		// no lookup.
		if (logger.isErrorEnabled()) {
			String message = getMessage(messageKey, arguments);
			logger.error(message);
		}
	}

	protected String getMessage(String messageKey, Object... arguments) {
		// This method is protected and not final, so a subclass can change how keys become text,
		// and logError always goes through it.
		return defaultMessage.getMessage(messageKey, arguments);
	}
}
