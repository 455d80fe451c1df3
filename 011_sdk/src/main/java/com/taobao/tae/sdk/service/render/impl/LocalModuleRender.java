/*
 * Renders a local module by merging its PHP file with the template's shared module PHP file into a
 * temporary file, then running that file through the render engine picked from the site template's
 * language. For PHP sites, an app-engine method interceptor and an "AppEngine" entry are put into
 * the render context first, and the interceptor gets the same writer that collects the output. The
 * output is stored on the module template, validated and filtered. Validation errors don't stop
 * rendering; they are appended as an HTML comment. A separate helper rewrites relative image and
 * background URLs in already rendered HTML.
 */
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
import com.taobao.tae.sdk.api.engine.impl.PHPRenderEngine;
import com.taobao.tae.sdk.api.engine.impl.QuercusExecutor;
import com.taobao.tae.sdk.api.enums.ModuleType;
import com.taobao.tae.sdk.api.filter.SdkTBMLFilters;
import com.taobao.tae.sdk.api.model.ModuleTemplate;
import com.taobao.tae.sdk.api.model.SiteTemplate;
import com.taobao.tae.sdk.api.render.ModuleRender;
import com.taobao.tae.sdk.api.render.ModuleRenderContext;
import com.taobao.tae.sdk.api.resources.TemplateDirectoryResourcesPackager;
import com.taobao.tae.sdk.api.util.FileSystemUtil;
import com.taobao.tae.sdk.api.util.ResourceUtil;
import com.taobao.tae.sdk.api.util.YamlConfigFileLocator;
import com.taobao.tae.sdk.api.validator.ModulePhpPageFileValidator;
import com.taobao.tae.sdk.api.validator.ValidationResultsFilteredLogger;
import com.taobao.tae.sdk.util.SDKFileSystemUtil;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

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
import org.springframework.stereotype.Service;

@Service("localModuleRender")
public class LocalModuleRender implements ModuleRender {

  /**
   * The factory, validator and message source are shared singletons, so this service keeps no
   * per-render state in fields and the engine is created anew on every render call.
   */
  private final RenderEngineFactory renderEngineFactory = DefaultRenderEngineFactory.INSTANCE;
  private final ModulePhpPageFileValidator modulePhpPageFileValidator =
      ModulePhpPageFileValidator.INSTANCE;
  private final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;
  private final Logger logger = LoggerFactory.getLogger(this.getClass());

  /**
   * <p>应用引擎初始化 PHP 渲染引擎内置方法拦截器.</p>
   */
  private void initAppEngineServiceMethodInterceptor(PHPRenderEngine phpRenderEngine,
      ModuleRenderContext moduleRenderContext, Writer writer) throws RenderException {
    ModuleTemplate moduleTemplate = moduleRenderContext.getModuleTemplate();
    String appName = moduleTemplate.getIncludedApp();

    // A module that includes no app gets no interceptor, no request attribute and no "AppEngine"
    // context entry, and it still renders with the context as given.
    if (StringUtils.isBlank(appName)) {
      return;
    }

    HttpServletRequest request = ThreadLocalContextBindingServletRequestListener.getRequest();
    /*
     * 将模块绑定的应用名称放入当前请求的属性中
     */
    request.setAttribute("_appName_", appName);
    File appDirectory = SDKFileSystemUtil.appDirectory(appName);
    File appYmalConfigFile = FileSystemUtil.appYamlConfigFile(appDirectory);
    YamlConfigFileLocator yamlConfigFileLocator = null;

    // Any failure while creating or updating the app's YAML config locator is rethrown as a
    // RenderException that carries only the message text, not the original exception.
    try {
      yamlConfigFileLocator = YamlConfigFileLocator.newInstance(appYmalConfigFile);
      yamlConfigFileLocator.update();
    } catch (Exception e) {
      throw new RenderException(e.getMessage());
    }

    QuercusExecutor quercusExecutor = phpRenderEngine.getQuercusExecutor();
    AppEngineServiceMethodInterceptor appEngineServiceMethodInterceptor =
        new AppEngineServiceMethodInterceptor();
    // The interceptor receives the same StringWriter that render() later reads, along with the
    // render context, config locator and module template.
    appEngineServiceMethodInterceptor.setQuercusExecutor(quercusExecutor);
    appEngineServiceMethodInterceptor.setRenderContext(moduleRenderContext);
    appEngineServiceMethodInterceptor.setWriter(writer);
    appEngineServiceMethodInterceptor.setYamlConfigFileLocator(yamlConfigFileLocator);
    appEngineServiceMethodInterceptor.setModuleTemplate(moduleTemplate);
    Map<String, Object> envContext = moduleRenderContext.getEnvContext();
    Map<String, Object> context = moduleRenderContext.getContext();
    // The env context and the plain context are separate maps; the interceptor is placed in the
    // env context under "__MethodInterceptor__", while "AppEngine" goes into the plain context.
    envContext.put("__MethodInterceptor__", appEngineServiceMethodInterceptor);

    /*
     * 应用引擎配置
     */
    context.put("AppEngine", AppEngine.instance);
  }

  @Override
  public String render(ModuleRenderContext moduleRenderContext) throws NullPointerException,
      IllegalArgumentException, RenderException, RenderEngineException {
    File moduleDirectory = moduleRenderContext.getModuleDirectory();
    ModuleTemplate moduleTemplate = moduleRenderContext.getModuleTemplate();
    SiteTemplate siteTemplate = moduleTemplate.getSiteTemplate();
    String language = siteTemplate.getLanguage();
    // The engine language comes from the site template, not from the module, so every module of a
    // site renders with the same kind of engine.
    EngineLanguage engineLanguage = EngineLanguage.toEngineLanguage(language);
    RenderEngine renderEngine = renderEngineFactory.createRenderEngine(engineLanguage);
    String moduleFilePath = moduleTemplate.getFile();
    File modulePhpFile = new File(moduleDirectory, moduleFilePath);
    File templateDirectory = new File(siteTemplate.getTemplateDirectoryAbsolutePath());

    /*
     * 模块公共代码
     */
    File moduleComPhpFile = FileSystemUtil.moduleCommonPhpFile(templateDirectory);
    // The temporary file is created before the try block; if merging fails, an
    // IllegalArgumentException propagates and there is nothing to delete.
    File moduleTemporaryPhpFile = this.getModuleTemporaryPhpFile(modulePhpFile, moduleComPhpFile);
    StringWriter moduleRenderedContentWriter = new StringWriter();

    try {
      // Only PHP rendering gets the interceptor, and the cast expects the factory to return a
      // PHPRenderEngine for the PHP language.
      if (EngineLanguage.PHP.equals(engineLanguage)) {
        initAppEngineServiceMethodInterceptor((PHPRenderEngine) renderEngine, moduleRenderContext,
            moduleRenderedContentWriter);
      }

      renderEngine.render(moduleTemporaryPhpFile, moduleRenderContext, moduleRenderedContentWriter);
    } finally {
      // The temporary file is only the engine's input, so it is removed once rendering has
      // finished or failed.
      moduleTemporaryPhpFile.delete();
    }

    String moduleRenderedContent = moduleRenderedContentWriter.toString();
    // The rendered content is stored on the template before validation because the validator
    // receives the template, not the string.
    moduleTemplate.setContent(moduleRenderedContent);

    ValidationResults<String> results = Validators.newValidationResults();
    modulePhpPageFileValidator.validateModulePageContent(moduleTemplate, results);

    // Filtering works on the raw rendered string and logs its findings into the same results
    // object, so filter problems also count against isValid below.
    moduleRenderedContent = SdkTBMLFilters.filterModuleHtml(moduleRenderedContent, modulePhpFile,
        ValidationResultsFilteredLogger.newInstance(results));

    StringBuilder moduleConentBuilder = new StringBuilder(moduleRenderedContent);

    // An invalid result still returns the content, with a message built from the module id and one
    // line per error inside an HTML comment; for example, "<p/>" with errors e1 and e2 becomes
    // "<p/><!-- prefix", "e1", "e2", " -->" joined by line separators.
    if (!results.isValid()) {
      moduleConentBuilder.append("<!-- ");
      String errorMessagePrefix =
          defaultMessage.getMessage("local.php.file.spec.error",
              new Object[] {moduleTemplate.getId()});
      moduleConentBuilder.append(errorMessagePrefix).append(SystemUtils.LINE_SEPARATOR);

      for (ValidationResult<String> result : results.getAllErrorResults()) {
        String errorMessage = result.getMessage();
        moduleConentBuilder.append(errorMessage).append(SystemUtils.LINE_SEPARATOR);
      }

      moduleConentBuilder.append(" -->");
      return moduleConentBuilder.toString();
    }


    return moduleConentBuilder.toString();
  }

  /**
   * The pattern matches whitespace, "src", optional spaces, "=", an optional quote, and captures
   * the following run of characters that contains no quote.
   */
  static final Pattern srcPattern =
      Pattern.compile("\\ssrc\\s{0,}=\\s{0,}[\"']?\\s{0,}([^\"']{0,})\\s{0,}[\"']?\\s{0,}");

  /**
   * Collects elements depth-first in pre-order, with the root first, by recursing into each child
   * Element; text, comment and other non-element nodes are skipped.
   */
  private List<Element> getAllElements(Element rootElement) {
    List<Element> elements = Lists.newArrayList();
    elements.add(rootElement);
    for (Node node : rootElement.childNodes()) {
      if (node instanceof Element) {
        Element element = (Element) node;
        elements.addAll(getAllElements(element));
      }
    }
    return elements;
  }

  /**
   * Works in two passes: jsoup parses the HTML only to find relative img src values and style
   * url(...) values and to map each one to its normalized form. The raw text is then rewritten
   * line by line, so the output keeps its original formatting rather than jsoup's serialization.
   */
  protected String handleResourceRelativePath(String moduleRenderedContent,
      ModuleTemplate moduleTemplate) throws IOException {
    String content = moduleRenderedContent;
    Document document = Jsoup.parse(moduleRenderedContent);

    String moduleDirectoryAbsolutePath = moduleTemplate.getModuleDirectoryAbsolutePath();
    File moduleDirectory = new File(moduleDirectoryAbsolutePath);

    /*
     * 图片 src 属性与替换路径的映射
     */
    Map<String, String> imageSrcAtrributesMap = Maps.newHashMap();

    /*
     * 背景 URL 与替换路径的映射
     */
    Map<String, String> backgroudURLsMap = Maps.newHashMap();

    // A jsoup Document is itself an Element, so the walk starts at the document root and covers
    // every element.
    List<Element> allElements = getAllElements(document);

    for (Element element : allElements) {
      String elementTag = element.nodeName();

      if ("img".equalsIgnoreCase(elementTag)) {
        String srcAttribute = element.attr("src");

        // Blank, "/"-rooted, "http:" and "https:" sources are left alone. Each distinct value is
        // normalized only once.
        if (!imageSrcAtrributesMap.containsKey(srcAttribute) && StringUtils.isNotBlank(srcAttribute)
            && !srcAttribute.startsWith("/") && !srcAttribute.startsWith("http:")
            && !srcAttribute.startsWith("https:")) {
          String replaceSrcAttribute =
              ResourceUtil.normalizeURL(srcAttribute, SDKFileSystemUtil.htdocs(), moduleDirectory);
          imageSrcAtrributesMap.put(srcAttribute, replaceSrcAttribute);
        }
      }

      String elementStyleAttribute = element.attr("style");

      if (StringUtils.isNotBlank(elementStyleAttribute)) {
        // substringsBetween returns null when the style has no "url(" ... ")" pair, which the null
        // check below covers.
        String[] urls = StringUtils.substringsBetween(elementStyleAttribute, "url(", ")");

        if (urls != null) {
          for (String url : urls) {
            if (!backgroudURLsMap.containsKey(url) && StringUtils.isNotBlank(url)
                && !url.startsWith("http://") && !url.startsWith("https://")
                && !url.startsWith("/")) {
              String replaceURL =
                  ResourceUtil.normalizeURL(url, SDKFileSystemUtil.htdocs(), moduleDirectory);
              backgroudURLsMap.put(url, replaceURL);
            }
          }
        }
      }
    }

    StringBuilder contentBuilder = new StringBuilder();
    String doubleQuoteMark = "\"";
    String leftParenthesis = "(";
    String rightParenthesis = ")";
    // Lines are split on '\n' with empty tokens kept, so blank lines and any '\r' stay as written.
    String[] lines = StringUtils.splitPreserveAllTokens(content, '\n');

    for (String line : lines) {
      /*
       * 处理所有的"..."属性值，将该属性值当成是一个本地路径，那么，该选择属性值有可能是路径
       */
      String[] attributeValues = StringUtils.substringsBetween(line, doubleQuoteMark,
          doubleQuoteMark);

      // Every quoted segment on the line is compared after trimming against each collected src; a
      // match replaces the quoted text with the normalized value, keeping the quotes. For example,
      // with a.png mapped to X, the line <img src="a.png"> becomes <img src="X">.
      if (attributeValues != null) {
        for (Map.Entry<String, String> imageSrcAtrributeEntry : imageSrcAtrributesMap.entrySet()) {
          String srcAttribute = imageSrcAtrributeEntry.getKey().trim();

          for (String attributeValue : attributeValues) {
            if (StringUtils.isNotBlank(attributeValue)
                && srcAttribute.equals(attributeValue.trim())) {
              String newSrcAttributeValue = imageSrcAtrributeEntry.getValue();
              String searchString = doubleQuoteMark + attributeValue + doubleQuoteMark;
              String replacement = doubleQuoteMark + newSrcAttributeValue + doubleQuoteMark;
              line = StringUtils.replace(line, searchString, replacement);
            }
          }
        }
      }

      // Any parenthesized text on the line is checked, not only url(...). For "url(a.png)" the
      // segment between "(" and ")" is "a.png", which is matched against the background map.
      String[] backgroundImageURLs = StringUtils.substringsBetween(line, leftParenthesis,
          rightParenthesis);

      if (backgroundImageURLs != null) {
        for (String backgroundImageURL : backgroundImageURLs) {
          for (Map.Entry<String, String> backgroudURLEntry : backgroudURLsMap.entrySet()) {
            String url = backgroudURLEntry.getKey().trim();

            if (url.equals(backgroundImageURL.trim())) {
              String replaceURL = backgroudURLEntry.getValue().trim();
              String searchString = leftParenthesis + backgroundImageURL + rightParenthesis;
              String replacement = leftParenthesis + replaceURL + rightParenthesis;
              line = StringUtils.replace(line, searchString, replacement);
              // Map keys are distinct, so after the first key that matches, the rest of the map
              // can be skipped for this segment.
              break;
            }
          }
        }
      }

      contentBuilder.append(line).append('\n');
    }

    // Each line was followed by '\n', so the last one is dropped; "a\nb" splits into [a, b],
    // builds "a\nb\n" and returns "a\nb". Empty input yields no lines and returns "".
    if (contentBuilder.length() > 0) {
      contentBuilder.setLength(contentBuilder.length() - 1);
    }

    return contentBuilder.toString();
  }

  @Override
  public ModuleType getModuleType() {
    return ModuleType.LOCAL;
  }


  /**
   * <p>合成模块本地PHP文件和公共PHP文件，生成临时PHP文件.</p>
   */
  private File getModuleTemporaryPhpFile(File modulePhpFile, File moduleComPhpFile)
      throws IllegalArgumentException {
    File moduleTemporaryPhpFile = null;

    try {
      // The merged text of the module file and the common file is written into a new file named
      // from "tmp-" plus System.nanoTime() in the SDK temp directory. If the merged text is blank,
      // the file stays empty because nothing is written.
      String combinedContent =
          TemplateDirectoryResourcesPackager.merge2String(modulePhpFile, moduleComPhpFile);
      moduleTemporaryPhpFile =
          File.createTempFile("tmp-" + System.nanoTime(), ".php", SDKFileSystemUtil
              .tempDirectory());

      if (StringUtils.isNotBlank(combinedContent)) {
        FileUtils.write(moduleTemporaryPhpFile, combinedContent, SystemUtils.FILE_ENCODING);
      }

      return moduleTemporaryPhpFile;
    } catch (IOException e) {
      String message =
          defaultMessage.getMessage("merge.module.content.failed", new Object[] {modulePhpFile});

      if (logger.isErrorEnabled()) {
        logger.error(message, e);
      }

      throw new IllegalArgumentException(e);
    }
  }
}
