package com.taobao.tae.sdk.service.render.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.taobao.commons.util.message.CallerClassMessage;
import com.taobao.commons.validator.ValidationResult;
import com.taobao.commons.validator.ValidationResults;
import com.taobao.commons.validator.Validators;
import com.taobao.commons.web.servlet.listener.ThreadLocalContextBindingServletRequestListener;
import com.taobao.tae.common.engine.AppEngine;
import com.taobao.tae.sdk.api.engine.EngineLanguage;
import com.taobao.tae.sdk.api.engine.RenderEngine;
import com.taobao.tae.sdk.api.engine.RenderEngineException;
import com.taobao.tae.sdk.api.engine.RenderEngineFactory;
import com.taobao.tae.sdk.api.engine.RenderException;
import com.taobao.tae.sdk.api.engine.impl.AppEngineServiceMethodInterceptor;
import com.taobao.tae.sdk.api.engine.impl.DefaultRenderEngineFactory;
import com.taobao.tae.sdk.api.engine.impl.OpenServiceProxyMethodInterceptor;
import com.taobao.tae.sdk.api.engine.impl.PHPRenderEngine;
import com.taobao.tae.sdk.api.engine.impl.QuercusExecutor;
import com.taobao.tae.sdk.api.enums.ModuleType;
import com.taobao.tae.sdk.api.filter.SdkTBMLFilters;
import com.taobao.tae.sdk.api.model.ModuleTemplate;
import com.taobao.tae.sdk.api.model.SiteTemplate;
import com.taobao.tae.sdk.api.render.ModuleRender;
import com.taobao.tae.sdk.api.render.ModuleRenderContext;
import com.taobao.tae.sdk.api.resources.TemplateDirectoryResourcesPackager;
import com.taobao.tae.sdk.api.service.DefaultOpenServiceFinder;
import com.taobao.tae.sdk.api.util.FileSystemUtil;
import com.taobao.tae.sdk.api.util.ResourceUtil;
import com.taobao.tae.sdk.api.util.TemplateUtil;
import com.taobao.tae.sdk.api.util.YamlConfigFileLocator;
import com.taobao.tae.sdk.api.validator.ValidationResultsFilteredLogger;
import com.taobao.tae.sdk.service.annotation.TaeOpenService;
import com.taobao.tae.sdk.util.SDKFileSystemUtil;
import com.taobao.tae.sdk.util.TAEUtil;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

/**
 * Renders a local module. The module's PHP file is merged with the template's common PHP file and
 * run by the engine for the site language. The output is then filtered as module HTML, and the
 * filtered result is cached.
 */
@Service("localModuleRender")
public class LocalModuleRender implements ModuleRender {

	private final RenderEngineFactory renderEngineFactory = DefaultRenderEngineFactory.INSTANCE;
	private final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;
	/**
	 * One interceptor instance is shared by every render of this bean.
	 */
	private final OpenServiceProxyMethodInterceptor openServiceProxyMethodInterceptor = new OpenServiceProxyMethodInterceptor();
	/**
	 * Keyed by the module id, the module PHP file and the raw rendered output, so identical output of
	 * the same module reuses the earlier filtered text and its error comment without filtering again.
	 * This class never removes entries.
	 */
	private final Map<String, String> filterdContentResultsCache = Maps.newConcurrentMap();
	private final Logger logger = LoggerFactory.getLogger(getClass());

	@Autowired
	private ApplicationContext applicationContext;

	@SuppressWarnings("unchecked")
	private Map<String, Object> getTaeBuildinServicesMap() {
		final Map<String, Object> taeServices = this.applicationContext.getBeansWithAnnotation(TaeOpenService.class);
		return taeServices;
	}

	/**
	 * Requires a request bound to the current thread; the result of getRequest is used without a
	 * check. When the module has no included app, the YAML locator stays null and is passed on as
	 * null.
	 */
	private void initAppEngineServiceMethodInterceptor(final PHPRenderEngine phpRenderEngine, final ModuleRenderContext moduleRenderContext,
			final Writer writer) throws RenderException {
		final ModuleTemplate moduleTemplate = moduleRenderContext.getModuleTemplate();
		final String appName = moduleTemplate.getIncludedApp();

		final HttpServletRequest request = ThreadLocalContextBindingServletRequestListener.getRequest();

		// The app name is stored under the same key on the request and in the render context, even
		// when it is blank.
		request.setAttribute("_app.name_", appName);

		YamlConfigFileLocator yamlConfigFileLocator = null;
		if (StringUtils.isNotBlank(appName)) {
			final File appDirectory = SDKFileSystemUtil.appDirectory(appName);
			final File appYmalConfigFile = FileSystemUtil.appYamlConfigFile(appDirectory);
			try {
				yamlConfigFileLocator = YamlConfigFileLocator.newInstance(appYmalConfigFile);
				yamlConfigFileLocator.update();
			} catch (final Exception e) {
				// Only the message is carried over; the original exception is not attached as the
				// cause.
				throw new RenderException(e.getMessage());
			}
		}

		final Map<String, Object> context = moduleRenderContext.getContext();
		// These entries are put before TAEUtil.initContext, which receives the same map.
		context.put("AppEngine", AppEngine.instance);
		context.put("_app.name_", appName);

		TAEUtil.initContext(context, request);

		final QuercusExecutor quercusExecutor = phpRenderEngine.getQuercusExecutor();

		final AppEngineServiceMethodInterceptor appEngineServiceMethodInterceptor = new AppEngineServiceMethodInterceptor(moduleRenderContext);
		appEngineServiceMethodInterceptor.setQuercusExecutor(quercusExecutor);
		appEngineServiceMethodInterceptor.setWriter(writer);
		appEngineServiceMethodInterceptor.setYamlConfigFileLocator(yamlConfigFileLocator);
		appEngineServiceMethodInterceptor.setModuleTemplate(moduleTemplate);
		// 获取一个TAE内置服务集合
		final Map<String, Object> taeServices = getTaeBuildinServicesMap();
		// 添加TAE内置服务。
		appEngineServiceMethodInterceptor.addContext(taeServices);
		moduleRenderContext.addMethodInterceptor(appEngineServiceMethodInterceptor);
	}

	private void initTaeContext(final String appName, final Map<String, Object> context) {
	}

	private void initTaeServerIntoTaeContext(final String appName, final Map<String, Object> context) {
	}

	@Override
	public String render(final ModuleRenderContext moduleRenderContext) throws NullPointerException, IllegalArgumentException, RenderException,
			RenderEngineException {
		final File moduleDirectory = moduleRenderContext.getModuleDirectory();
		final ModuleTemplate moduleTemplate = moduleRenderContext.getModuleTemplate();
		final SiteTemplate siteTemplate = moduleTemplate.getSiteTemplate();
		// Without a site template the module is rendered as PHP. Its template directory is then
		// taken as two levels above the module directory.
		final EngineLanguage engineLanguage = siteTemplate == null ? EngineLanguage.PHP : EngineLanguage.toEngineLanguage(siteTemplate
				.getLanguage());
		final RenderEngine renderEngine = renderEngineFactory.createRenderEngine(engineLanguage);

		// 模块依赖的php文件。
		final String moduleFilePath = moduleTemplate.getFile();
		final File modulePhpFile = new File(moduleDirectory, moduleFilePath);
		final File templateDirectory = siteTemplate == null ? moduleDirectory.getParentFile().getParentFile() : siteTemplate
				.getTemplateDirectory();
		final File moduleComPhpFile = FileSystemUtil.moduleCommonPhpFile(templateDirectory);
		String combinedContent = null;
		try {
			// 合并两个php文件
			combinedContent = TemplateDirectoryResourcesPackager.merge2String(modulePhpFile, moduleComPhpFile);
		} catch (final IOException e) {
			throw new RenderException(e.getCause());
		}
		final StringWriter moduleRenderedContentWriter = new StringWriter();
		// 如果是Quercus引擎，则进行拦截。
		if (EngineLanguage.PHP.equals(engineLanguage)) {
			// The interceptor receives the same writer that the engine renders into below.
			initAppEngineServiceMethodInterceptor((PHPRenderEngine) renderEngine, moduleRenderContext, moduleRenderedContentWriter);
			if (siteTemplate != null) {
				moduleRenderContext.addMethodInterceptor(this.openServiceProxyMethodInterceptor);
				final int siteID = TemplateUtil.getApplySite(siteTemplate);
				moduleRenderContext.getContext().put("openService", new DefaultOpenServiceFinder(siteID, false));
			}
		}

		renderEngine.render(combinedContent, moduleRenderContext, moduleRenderedContentWriter);
		final String moduleRenderedContent = moduleRenderedContentWriter.toString();
		// The module template keeps the unfiltered output, while callers get the filtered one.
		moduleTemplate.setContent(moduleRenderedContent);

		//对渲染的html进行过滤
		final String cacheKey = modulePhpFile.getAbsolutePath() + '\u0000' + moduleTemplate.getId() + '\u0000' + moduleRenderedContent;
		String moduleContent = this.filterdContentResultsCache.get(cacheKey);
		if (moduleContent == null) {

			final ValidationResults<String> results = Validators.newValidationResults();
			final String filteredContent = SdkTBMLFilters.filterModuleHtml(moduleRenderedContent, modulePhpFile, ValidationResultsFilteredLogger
					.newInstance(results));
			final StringBuilder moduleContentBuilder = new StringBuilder(filteredContent);
			// On validation errors the filtered HTML is followed by one HTML comment. It holds a
			// prefix naming the module id, then each error message on its own line.
			if (!results.isValid()) {
				moduleContentBuilder.append("<!-- ");
				final String errorMessagePrefix = this.defaultMessage.getMessage("local.php.file.spec.error",
						new Object[]{moduleTemplate.getId()});
				moduleContentBuilder.append(errorMessagePrefix).append(SystemUtils.LINE_SEPARATOR);
				for (final ValidationResult<String> result : results.getAllErrorResults()) {
					final String errorMessage = result.getMessage();
					moduleContentBuilder.append(errorMessage).append(SystemUtils.LINE_SEPARATOR);
				}
				moduleContentBuilder.append(" -->");
			}
			moduleContent = moduleContentBuilder.toString();
			this.filterdContentResultsCache.put(cacheKey, moduleContent);
		}

		return moduleContent;
	}

	/**
	 * Collects the root and all descendant elements in depth-first pre-order. The recursion depth
	 * equals the nesting depth of the HTML.
	 */
	private List<Element> getAllElements(final Element rootElement) {
		final List<Element> elements = Lists.newArrayList();
		elements.add(rootElement);
		for (final Node node : rootElement.childNodes()) {
			if (node instanceof Element) {
				final Element element = (Element) node;
				elements.addAll(getAllElements(element));
			}
		}
		return elements;
	}

	/**
	 * Works in two passes. First, relative img src values and url(...) values in style attributes
	 * are mapped to normalized URLs. Then the raw text is rewritten line by line using those maps.
	 */
	protected String handleResourceRelativePath(final String moduleRenderedContent, final ModuleTemplate moduleTemplate) throws IOException {
		String content = moduleRenderedContent;
		final Document document = Jsoup.parse(moduleRenderedContent);
		final String moduleDirectoryAbsolutePath = moduleTemplate.getModuleDirectoryAbsolutePath();
		final File moduleDirectory = new File(moduleDirectoryAbsolutePath);

		final Map<String, String> imageSrcAtrributesMap = Maps.newHashMap();
		final Map<String, String> backgroudURLsMap = Maps.newHashMap();

		final List<Element> allElements = getAllElements(document);

		for (final Element element : allElements) {
			final String elementTag = element.nodeName();
			if ("img".equalsIgnoreCase(elementTag)) {
				final String srcAttribute = element.attr("src");
				// Blank, already collected, root-relative and "http:" sources are left as they
				// are.
				if (!(imageSrcAtrributesMap.containsKey(srcAttribute) || StringUtils.isBlank(srcAttribute) || srcAttribute.startsWith("/") || srcAttribute
						.startsWith("http:"))) {
					final String replaceSrcAttribute = ResourceUtil.normalizeURL(srcAttribute, SDKFileSystemUtil.htdocs(), moduleDirectory);
					imageSrcAtrributesMap.put(srcAttribute, replaceSrcAttribute);
				}
			}

			final String elementStyleAttribute = element.attr("style");
			if (StringUtils.isNotBlank(elementStyleAttribute)) {
				final String[] urls = StringUtils.substringsBetween(elementStyleAttribute, "url(", ")");
				if (urls != null) {
					for (final String url : urls) {
						if (backgroudURLsMap.containsKey(url) || StringUtils.isBlank(url) || url.startsWith("http://") || url.startsWith("/")) {
							continue;
						}
						final String replaceURL = ResourceUtil.normalizeURL(url, SDKFileSystemUtil.htdocs(), moduleDirectory);
						backgroudURLsMap.put(url, replaceURL);
					}
				}
			}
		}

		final StringBuilder contentBuilder = new StringBuilder();
		final String doubleQuoteMark = "\"";
		final String leftParenthesis = "(";
		final String rightParenthesis = ")";

		// StringUtils.split treats each character of the separator as a delimiter and drops empty
		// tokens. So blank lines vanish and every kept line gets a trailing separator; e.g.
		// "a\r\n\r\nb" becomes "a\r\nb\r\n" where the separator is "\r\n".
		final String[] lines = StringUtils.split(content, SystemUtils.LINE_SEPARATOR);
		for (String line : lines) {
			// Quotes are paired from the left: `x="a" y="b"` yields "a" and "b", not the text
			// between them.
			final String[] attributeValues = StringUtils.substringsBetween(line, doubleQuoteMark, doubleQuoteMark);
			if (attributeValues != null) {
				for (final Map.Entry<String, String> imageSrcAtrributeEntry : imageSrcAtrributesMap.entrySet()) {
					final String srcAttribute = imageSrcAtrributeEntry.getKey().trim();
					for (final String attributeValue : attributeValues) {
						// Matches on trimmed text in any quoted value on the line, not just src.
						// Surrounding spaces inside the quotes are dropped by the replacement.
						if (StringUtils.isNotBlank(attributeValue) && srcAttribute.equals(attributeValue.trim())) {
							final String newSrcAttributeValue = imageSrcAtrributeEntry.getValue();
							final String searchString = doubleQuoteMark + attributeValue + doubleQuoteMark;
							final String replacement = doubleQuoteMark + newSrcAttributeValue + doubleQuoteMark;
							line = StringUtils.replace(line, searchString, replacement);
						}
					}
				}
			}
			// Every parenthesised text on the line is checked, not only text inside url(...).
			final String[] backgroundImageURLs = StringUtils.substringsBetween(line, leftParenthesis, rightParenthesis);
			if (backgroundImageURLs != null) {
				for (final String backgroundImageURL : backgroundImageURLs) {
					for (final Map.Entry<String, String> backgroudURLEntry : backgroudURLsMap.entrySet()) {
						final String url = backgroudURLEntry.getKey().trim();
						if (!url.equals(backgroundImageURL.trim())) {
							continue;
						}
						final String replaceURL = backgroudURLEntry.getValue().trim();
						final String searchString = leftParenthesis + backgroundImageURL + rightParenthesis;
						final String replacement = leftParenthesis + replaceURL + rightParenthesis;
						line = StringUtils.replace(line, searchString, replacement);
						// At most one mapping is applied per parenthesised value.
						break;
					}
				}
			}

			contentBuilder.append(line).append(SystemUtils.LINE_SEPARATOR);
		}
		return contentBuilder.toString();
	}

	@Override
	public ModuleType getModuleType() {
		return ModuleType.LOCAL;
	}

	@Deprecated
	private File getModuleTemporaryPhpFile(final File modulePhpFile, final File moduleComPhpFile) throws IllegalArgumentException {
		File moduleTemporaryPhpFile = null;
		try {
			final String combinedContent = TemplateDirectoryResourcesPackager.merge2String(modulePhpFile, moduleComPhpFile);
			// The file is created in the SDK temp directory and is not deleted here. With blank
			// merged content it stays empty.
			moduleTemporaryPhpFile = File.createTempFile("tmp-" + System.nanoTime(), ".php", SDKFileSystemUtil.tempDirectory());
			if (StringUtils.isNotBlank(combinedContent)) {
				FileUtils.write(moduleTemporaryPhpFile, combinedContent, SystemUtils.FILE_ENCODING);
			}
			return moduleTemporaryPhpFile;
		} catch (final IOException e) {
			final String message = this.defaultMessage.getMessage("merge.module.content.failed", new Object[]{modulePhpFile});
			if (this.logger.isErrorEnabled()) {
				this.logger.error(message, e);
			}
			throw new IllegalArgumentException(e);
		}
	}

}
