/*
 * Static entry points for running TBML filters over app pages, app CSS, module HTML, module CSS
 * and template extra CSS. Each entry point first resolves a config id and version: these are
 * either passed in, defaulted, or looked up through Configs from the site id read from the
 * template's site.xml. It then builds a TBMLFilter with createTBMLFilter and either filters HTML
 * directly or wraps the filter in a CSS filter. loadTBMLFilterConfigFiles sets the global file
 * loader and current versions that these filters share. Module CSS results are cached by input
 * text so that differing output for identical input is logged.
 */
package com.taobao.tae.sdk.api.filter;

import com.google.common.collect.Sets;
import com.google.common.collect.Maps;
import com.taobao.commons.util.message.CallerClassMessage;
import com.taobao.tae.sdk.api.config.Configs;
import com.taobao.tae.sdk.api.config.SiteTBMLFilterConfig;
import com.taobao.tae.sdk.api.enums.ApplySites;
import com.taobao.tae.sdk.api.model.SiteTemplate;
import com.taobao.tae.sdk.api.util.FileSystemUtil;
import com.taobao.tae.sdk.api.util.TemplateUtil;
import com.taobao.top.tbml.config.GlobalConfig;
import com.taobao.top.tbml.filter.TBMLFilter;
import com.taobao.top.tbml.logger.FilteredLogger;
import com.taobao.top.tbml.logger.MessageBundle;
import com.taobao.top.tbml.logger.MessageManager;
import com.taobao.top.tbml.resourceloader.FileLoaderContext;

import java.io.File;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.SystemUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SDK TBMLFilter Utilities.
 * 
 * 
 */
public abstract class SdkTBMLFilters {

    public static final String DEFAULT_SDK_API_CONFIG_ID;
    public static final String DEFAULT_SDK_API_CONFIG_VERSION;
    public static final String DEFAULT_EXTRA_CSS_CONFIG_ID;
    public static final String DEFAULT_TAE_CONFIG_ID = "taeapp";
    public static final String TAEGRID_DAOGOU_VERSION = "taegrid_DAOGOU";
    public static final String TAEGRID_TEMPLATE_VERSION = "taegrid_TEMPLATE";
	private static final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;

    /**
     * The message bundle is registered and fetched once, at class initialisation.
     */
    protected static final MessageBundle messageBundle;

    static {
        MessageManager.registerMessageBundle("META-INF/tbml-filter-messages", "zh");
        messageBundle = MessageManager.getMessageBundle("zh");
    }

    static {
        DEFAULT_SDK_API_CONFIG_ID = "newsdk";
        DEFAULT_EXTRA_CSS_CONFIG_ID = "sdk-extra-css";
        DEFAULT_SDK_API_CONFIG_VERSION = "ss";
    }


    private static final Logger logger = LoggerFactory.getLogger(SdkTBMLFilters.class);

    /**
     * The loader is installed before HttpFileUpdater runs, so that the update goes through it.
     * Versions are collected into a set so that each distinct version is passed to GlobalConfig
     * exactly once, in no guaranteed order.
     */
    public static void loadTBMLFilterConfigFiles() {
        // 设置 Diamond 文件加载器
        // 设置 Config 中文件加载器
        SdkFileLoader fileLoader = new SdkFileLoader();
        FileLoaderContext.setFileLoader(fileLoader);
        // 设置完加载器，更新配置
        new HttpFileUpdater().update();

        // 加载 TBMLFilter Config 文件 Version
        Collection<SiteTBMLFilterConfig> siteTBMLFilterConfigs = Configs.getSiteTBMLFilterConfigs();
        Set<String> versionsSet = Sets.newHashSet();
        for (SiteTBMLFilterConfig siteTBMLFilterConfig : siteTBMLFilterConfigs) {
            String version = siteTBMLFilterConfig.getVersion();
            versionsSet.add(version);
        }

        for (String version : versionsSet) {
            GlobalConfig.setCurrentVersion(version);
        }
    }

    public static MessageBundle getMessageBundle() {
        return messageBundle;
    }

	/**
	 * The message is formatted only when error logging is enabled. The throwable is passed on so
	 * its stack trace is logged.
	 */
	private static void logError(Throwable t, String key, Object... args) {
		if (logger.isErrorEnabled()) {
			String format = defaultMessage.getMessage(key, args);
			logger.error(format, t);
		}
	}

	/**
	 * 使用过滤器过滤应用本页内容
	 * 
	 * @param configId
	 *            TaeMaster 配置文件ID
	 * @param version
	 *            TaeMaster 版本
	 * @param pageContent
	 *            过滤的文件
	 * @param context
	 *            上下文
	 * @param filteredLogger
	 *            错误文件记录器
	 * @return 过滤后应用本页内容
	 * @throws NullPointerException
	 */
    public static String filterAppPageContent(String configId, String version, String pageContent, Map<String, Object> context, @Nullable FilteredLogger filteredLogger) throws NullPointerException {
        TBMLFilter tbmlFilter = createTBMLFilter(configId, version, filteredLogger, null, null);

        // The caller's map stays the filter's context, as the callbacks hand results back in it.
        if (context != null && !context.containsKey(ImagePathAttributeCallback.CONTEXT_NAME)) {
            context.put(ImagePathAttributeCallback.CONTEXT_NAME, new ImagePathAttributeCallback());
        }
        tbmlFilter.setContextMap(context);

        return tbmlFilter.filter(pageContent, "");
    }

    /**
     * static {@code filterAppPageContent(String, String, String, Map<String, Object>, FilteredLogger)}
     * 
     * @configId 默认为 <code>taeapp</code>
     */
    public static String filterAppPageContent(String version, String pageContent, Map<String, Object> context, @Nullable FilteredLogger filteredLogger) throws NullPointerException {
    	// Uses "taeapp" as the config id.
    	return filterAppPageContent(SdkTBMLFilters.DEFAULT_TAE_CONFIG_ID, version, pageContent, context, filteredLogger);
    }
    
    // ======= CSS 过滤 =======
    
    /**
     * 对指定内容应用 SDK 样式过滤
     * 
     * @param cssContent
     *            应用 CSS 内容
     * @param filteredLogger
     * @return 过滤后 CSS 内容
     */
    public static String filterAppCss(String version, String cssContent, String selectorClassName, String selectorPrefix, FilteredLogger filteredLogger) {
    	return filterAppCss(DEFAULT_TAE_CONFIG_ID, version, cssContent, selectorClassName, selectorPrefix, filteredLogger);
    }

    /**
     * 对指定内容应用 SDK 样式过滤
     * 
     * @param cssContent
     *            应用 CSS 内容
     * @param filteredLogger
     * @return 过滤后 CSS 内容
     */
    public static String filterAppCss(String configId, String version, String cssContent, String selectorClassName, String selectorPrefix, FilteredLogger filteredLogger) {
        TBMLFilter tbmlFilter = createTBMLFilter(configId, version, filteredLogger, null, null);

        // selectorClassName becomes the module class that selectors must end with. selectorPrefix
        // is passed to filterCss.
        ModuleCssFilter moduleCssFilter = new ModuleCssFilter(tbmlFilter, selectorClassName, filteredLogger);
        return moduleCssFilter.filterCss(cssContent, selectorPrefix);
    }
    
    /**
	 * 按模板 site.xml 对应的过滤配置过滤模块 HTML 内容
	 * 
	 * @param pageContent
	 * @param phpFile
	 * @param filteredLogger
	 * @return 过滤后模块 HTML 内容
	 */
	public static String filterModuleHtml(String pageContent, File phpFile, FilteredLogger filteredLogger) {
		// Goes three levels up from the PHP file to find site.xml. For example,
		// root/modules/banner/index.php leads to root/site.xml, so the file must sit at least
		// three directories deep or getParentFile returns null.
		File moduleDirectory = phpFile.getParentFile();
		File modulesDirectory = moduleDirectory.getParentFile();
		File rootDirectory = modulesDirectory.getParentFile();
		File siteDescriptor = new File(rootDirectory, "site.xml");

		// Any failure while parsing site.xml or looking up its config is rethrown with its cause.
		SiteTBMLFilterConfig siteTBMLFilterConfig = null;
		if (siteDescriptor.exists()) {
			try {
				SiteTemplate siteTemplate = TemplateUtil.parseSite(siteDescriptor);

				int siteId = TemplateUtil.getApplySite(siteTemplate);

				siteTBMLFilterConfig = Configs.getSiteTBMLFilterConfig(siteId);
				if (siteTBMLFilterConfig == null) {
					// This is thrown inside the try block, so the catch below wraps it again with
					// the descriptor path.
					throw new IllegalStateException("No filter config for site " + siteId);
				}
			} catch (Exception e) {
				throw new IllegalStateException("Cannot load filter config from " + siteDescriptor.getAbsolutePath(), e);
			}
		} else {
			// 默认使用：桌面版TBMLFilter过滤行为
			siteTBMLFilterConfig = new SiteTBMLFilterConfig(Configs.TAE_APP_SITE_ID, null, DEFAULT_SDK_API_CONFIG_ID, DEFAULT_SDK_API_CONFIG_VERSION);
		}

		// 获取TBMLFilterConfig
		String configID = siteTBMLFilterConfig.getConfigID();
		String version = siteTBMLFilterConfig.getVersion();

		// The PHP file is placed in the filter's context under the module PHP key, where attribute
		// callbacks can read it.
		TBMLFilter filter = createTBMLFilter(configID, version, filteredLogger, ImagePathAttributeCallback.MODULE_PHP_FILE_CONTEXT_NAME, phpFile);

		return filter.filter(pageContent, "");
	}

	/**
	 * Each call builds a new context map holding a new ImagePathAttributeCallback. The managed
	 * file is added only when contextName is not blank, so callers passing null get just the
	 * callback.
	 */
	private static TBMLFilter createTBMLFilter(String configID, String version, FilteredLogger filteredLogger, String contextName, File managedFile) {
		TBMLFilter filter = new TBMLFilter(configID, filteredLogger, version);

		Map<String, Object> contextMap = Maps.newHashMap();
		ImagePathAttributeCallback attributeCallback = new ImagePathAttributeCallback();
		// 图片属性注册
		contextMap.put(ImagePathAttributeCallback.CONTEXT_NAME, attributeCallback);
		if (StringUtils.isNotBlank(contextName)) {
			contextMap.put(contextName, managedFile);
		}

		filter.setContextMap(contextMap);

		return filter;
	}

	public static String filterModuleCss(File moduleCssFile, FilteredLogger filteredLoger) {
		// The default prefix is "#page #content ", with a trailing space.
		return filterModuleCss(moduleCssFile, filteredLoger, "#page #content ");
	}
	
	/**
	 * 模块样式解析<p>
	 * <ol>
	 * <li>上下文检测： #page #content .tam-body</li>
	 * <li>属性检测： 根据 配置文件检查属性值</li>
	 * </ol>
	 */
	public static String filterModuleCss(File moduleCssFile, FilteredLogger filteredLoger, String selectorPrefix) {
		String filetedModuleCss = null;

		try {
			// 读取文件内容
			String moduleCssContent = FileUtils.readFileToString(moduleCssFile, SystemUtils.FILE_ENCODING);

			// 模块目录 <模块样式类名称>
			File moduleDirectory = FileSystemUtil.findModuleDirectory(moduleCssFile);
			// The module class name is the name of the directory that findModuleDirectory returns.
			String moduleClassName = moduleDirectory.getName();

			// 模板目录
			File templateDirectory = moduleDirectory.getParentFile().getParentFile();
			File siteDescriptor = new File(templateDirectory, "site.xml");

			// 读取 site xml
			SiteTemplate siteTemplate = siteDescriptor.exists() ? TemplateUtil.parseSite(siteDescriptor) : null;
			// A missing site.xml falls back to the AE_WINPORT_BASIC site id. The config for that
			// id is still looked up, unlike in filterModuleHtml, which builds a default config
			// itself. A null config fails on the next line, and that failure ends up in the catch
			// below.
			int siteId = siteTemplate == null
					? ApplySites.AE_WINPORT_BASIC.getValue()	// 默认处理 使用 桌面版 TBMLFilter 行为
					: TemplateUtil.getApplySite(siteTemplate);

			// 获取 当前 siteId 对应的 TBMLFilterConfig
			SiteTBMLFilterConfig siteTBMLFilterConfig = Configs.getSiteTBMLFilterConfig(siteId);
			String configId = siteTBMLFilterConfig.getConfigID();
			String version = siteTBMLFilterConfig.getVersion();

			TBMLFilter filter = createTBMLFilter(configId, version, filteredLoger, ImagePathAttributeCallback.MODULE_CSS_FILE_CONTEXT_NAME, moduleCssFile);

			ModuleCssFilter moduleCssFilter = new ModuleCssFilter(filter, moduleClassName, filteredLoger);

			filetedModuleCss = moduleCssFilter.filterCss(moduleCssContent, selectorPrefix);
			
			// Only a recording logger receives a copy of the messages collected by the rule
			// filter.
			if (filteredLoger instanceof ErrorMessagesListRecorderFilteredLogger) {
				ErrorMessagesListRecorderFilteredLogger _filteredLoger = (ErrorMessagesListRecorderFilteredLogger)filteredLoger;
				_filteredLoger.getErrorMessagesListRecorder().addAll(moduleCssFilter.getErrorMessagesListRecorder());
			}

			// If this exact input was filtered before and produced different output, an error is
			// logged. Either way, the cache then holds the latest output.
			String previousFilteredModuleCss = moduleCssContentCache.get(moduleCssContent);
			if (previousFilteredModuleCss != null) {
				// 判断过滤并缓存后的 CSS Content 是否 和原来 的过滤内容一致
				if (!previousFilteredModuleCss.equals(filetedModuleCss)) {
					// 不一致则输出 Log Error 信息
					if (logger.isErrorEnabled()) {
						String errorMsg = defaultMessage.getMessage("filter.module.css.content.no.consistent",
								new Object[] { moduleCssContent, previousFilteredModuleCss, filetedModuleCss });
                        logger.error(errorMsg);
					}
				}
			}

			moduleCssContentCache.put(moduleCssContent, filetedModuleCss);
        } catch (Exception e) {
			// Any failure, whether reading, parsing or filtering, is logged with the file path,
			// and null is returned.
			logError(e, "filter.module.css.error", moduleCssFile.getAbsolutePath());
        }

		return filetedModuleCss;
    }

	/** key: css file content; value: filtered css file content */
	private static Map<String, String> moduleCssContentCache = Maps.newConcurrentMap();


    /**
     * 模板额外 CSS 过滤
     * 
     * @param templateExtraCssFile
     * @param filteredLogger
     * @return 过滤后 CSS 内容，出错时返回 null
     */
    public static String filterTemplateExtraCss(File templateExtraCssFile, FilteredLogger filteredLogger) {
        // Unlike module CSS, this path requires site.xml and has no fallback site id. Any failure
        // is logged and null is returned.
        try {
            // 模板目录
            File templateDirectory = FileSystemUtil.findTemplateDirectory(templateExtraCssFile);
            File siteDescriptor = FileSystemUtil.siteDescriptor(templateDirectory.getAbsolutePath());
            SiteTemplate siteTemplate = TemplateUtil.parseSite(siteDescriptor);

            // 读取文件内容
			String templateExtraCssContent = FileUtils.readFileToString(templateExtraCssFile, SystemUtils.FILE_ENCODING);

            // 获取 site xml
            int siteId = TemplateUtil.getApplySite(siteTemplate);

            // 获取 当前 siteId 对应的 TBMLFilterConfig
            SiteTBMLFilterConfig siteTBMLFilterConfig = Configs.getSiteTBMLFilterConfig(siteId);
            String configId = siteTBMLFilterConfig.getConfigID();
            String version = siteTBMLFilterConfig.getVersion();

			TBMLFilter filter = createTBMLFilter(configId, version, filteredLogger, ImagePathAttributeCallback.TEMPLATE_EXTRA_CSS_FILE_CONTEXT_NAME, templateExtraCssFile);

            // 设置过滤器
            SdkCssFilter sdkCssFilter = new SdkCssFilter(filter, filteredLogger);
            TemplateExtraCssRuleFilter templateExtraCssRuleFilter = new TemplateExtraCssRuleFilter();
            templateExtraCssRuleFilter.setTemplateExtraCssFile(templateExtraCssFile);

            sdkCssFilter.setCssRuleFilter(templateExtraCssRuleFilter);

            // An empty selector prefix is passed, so no scope is prepended here.
            return sdkCssFilter.filterCss(templateExtraCssContent, "");
        } catch (Exception e) {
			logError(e, "filter.module.css.error", templateExtraCssFile.getAbsolutePath());
        }
        return null;
    }
}
