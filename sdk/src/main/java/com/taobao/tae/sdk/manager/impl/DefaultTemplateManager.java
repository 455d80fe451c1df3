/*
 * Manages site templates stored as directories under htdocs: it builds new template trees with a
 * site.xml descriptor and JSON page files, and parses existing directories into Template objects
 * cached by ID. At startup a daemon thread scans htdocs, registers each template's images in
 * ResourceFilesCache and syncs it, while a file monitor forwards htdocs create, delete and modify
 * events to a listener. syncTemplate parses one directory, gives a new template a shop row, and
 * puts the result in both caches. syncAllTemplates rebuilds the cache from disk and uses the
 * previous snapshot to delete shop rows and layouts of vanished templates. Listing pages over shop
 * rows, and a lookup that misses the cache triggers a full resync.
 */
package com.taobao.tae.sdk.manager.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.taobao.commons.io.file.monitor.FileChangeNotificationEvent;
import com.taobao.commons.io.file.monitor.FileChangeNotificationListener;
import com.taobao.commons.lang.ClassLoaderUtil;
import com.taobao.commons.util.message.CallerClassMessage;
import com.taobao.commons.validator.ValidationResults;
import com.taobao.tae.openservice.domain.OpenShopDO;
import com.taobao.tae.sdk.api.engine.EngineLanguage;
import com.taobao.tae.sdk.api.enums.ApplySites;
import com.taobao.tae.sdk.api.model.Author;
import com.taobao.tae.sdk.api.model.Global;
import com.taobao.tae.sdk.api.model.Page;
import com.taobao.tae.sdk.api.model.PageType;
import com.taobao.tae.sdk.api.model.Pages;
import com.taobao.tae.sdk.api.model.SiteTemplate;
import com.taobao.tae.sdk.api.model.Theme;
import com.taobao.tae.sdk.api.model.Themes;
import com.taobao.tae.sdk.api.util.FileSystemUtil;
import com.taobao.tae.sdk.api.util.JacksonUtil;
import com.taobao.tae.sdk.api.util.PageUtil;
import com.taobao.tae.sdk.api.util.ResourceFilesCache;
import com.taobao.tae.sdk.api.util.TemplateUtil;
import com.taobao.tae.sdk.api.validator.ThumbnailValidator;
import com.taobao.tae.sdk.dao.ShopDAO;
import com.taobao.tae.sdk.manager.LayoutManager;
import com.taobao.tae.sdk.manager.ModuleManager;
import com.taobao.tae.sdk.manager.PageManager;
import com.taobao.tae.sdk.manager.SiteTemplateShopManager;
import com.taobao.tae.sdk.manager.SystemModuleDOManager;
import com.taobao.tae.sdk.manager.TemplateManager;
import com.taobao.tae.sdk.service.util.HtdocsTemplateDirectoryNotifyListener;
import com.taobao.tae.sdk.model.Layout;
import com.taobao.tae.sdk.model.SiteTemplateShopDO;
import com.taobao.tae.sdk.model.SystemModuleDO;
import com.taobao.tae.sdk.model.Template;
import com.taobao.tae.sdk.util.SDKFileSystemUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.Nullable;
import javax.annotation.PostConstruct;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("templateManager")
public class DefaultTemplateManager implements TemplateManager {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Every localized log and exception text in this class is resolved through this instance by
     * getMessage.
     */
    private final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;

    @Autowired
    private ShopDAO shopDAO;

    @Autowired
    private SiteTemplateShopManager siteTemplateShopManager;

    @Autowired
    private PageManager pageManager;

    @Autowired
    private LayoutManager layoutManager;

    /**
     * Maps template ID to Template. syncTemplate fills it, syncAllTemplates clears and refills it,
     * and getTemplateSize reports its size. Both the startup thread and callers write to it, hence
     * the concurrent map.
     */
    private final ConcurrentMap<String, Template> templateCache = Maps.newConcurrentMap();

    /**
     * Holds the previous cache contents while syncAllTemplates runs, so a template that vanished
     * from disk can still be found by ID to get its directory name for layout removal.
     * syncTemplate also puts each parsed template here.
     */
    private final ConcurrentMap<String, Template> templateCacheLocal = Maps.newConcurrentMap();

    @Autowired
    private ModuleManager moduleManager;

    @Autowired
    private SystemModuleDOManager systemModuleDOManager;

    @Autowired
    private HtdocsTemplateDirectoryNotifyListener htdocsTemplateDirectoryNotifyListener;

    /**
     * Classpath image copied into a new template when its thumbnail fails validation.
     */
    protected static final String DEFAULT_THUMBNAIL_IMAGE_RESOURCE_PATH = "/META-INF/static-resources/images/default-thumbnail-384-600.png";

    /**
     * Name the copied default thumbnail gets inside assets/images.
     */
    protected static final String DEFAULT_THUMBNAIL_IMAGE_FILE_NAME = "default-thumbnail.png";

    /**
     * @方法作用 : <pre>异步初始化Template</pre>
     */
    private void initAsynchronously() {
	// The thread scans htdocs once. An exception in one template directory is logged by its
	// message only, and the loop moves on to the next directory.
	Thread thread = new Thread() {

	    @Override
	    public void run() {
		File htdocsDirectory = SDKFileSystemUtil.htdocs();
		List<File> templateDirectoriesList = FileSystemUtil.findTemplateDirectoriesList(htdocsDirectory);
		for (File templateDirectory : templateDirectoriesList) {
		    try {
			initTemplateResourceFilesCache(templateDirectory);
			syncTemplate(templateDirectory);
		    } catch (Exception e) {
			if (logger.isErrorEnabled()) {
			    logger.error(e.getMessage());
			}
		    }
		}
	    }
	};
	thread.setPriority(Thread.NORM_PRIORITY);
	thread.setName("SDK Templates Initial Thread");
	// 后台 Daemon 线程
	thread.setDaemon(true);
	// Being a daemon, the thread does not keep the JVM alive. start returns at once, so templates
	// may still be loading when the first lookups arrive; getTemplateById covers that by resyncing
	// on a miss.
	thread.start();
    }

    private void initTemplateResourceFilesCache(File templateDirectory) throws Exception {
	initTemplateImageFilesIntoCache(templateDirectory);
    }

    private void initTemplateImageFilesIntoCache(File templateDirectory) {
	// Every image file found under the template is registered in ResourceFilesCache, first by add
	// and then by update.
	Set<File> templateAllImageFilesSet = FileSystemUtil.findTemplateAllImageFilesSet(templateDirectory);
	for (File imageFile : templateAllImageFilesSet) {
	    ResourceFilesCache.add(imageFile);
	    ResourceFilesCache.update(imageFile);
	}

    }

    /**
     * @方法作用 : <pre>初始化</pre>
     */
    @PostConstruct
    public void init() {
	// The scan starts before the monitor is registered and runs on its own thread, so init does
	// not wait for it.
	initAsynchronously();
	// template directories made in or removed from htdocs, as the file monitor sees them
	final File htdocsDirectory = SDKFileSystemUtil.htdocs();
	// Each callback passes the listener a fixed 0, the htdocs path and only the bare name of the
	// changed entry, not its full path.
	SDKFileSystemUtil.addMonitoredFile(htdocsDirectory, new FileChangeNotificationListener() {
	    @Override
	    public void onCreated(FileChangeNotificationEvent event) {
		htdocsTemplateDirectoryNotifyListener.fileCreated(0, htdocsDirectory.getPath(), event.getSource().toFile().getName());
	    }

	    @Override
	    public void onDeleted(FileChangeNotificationEvent event) {
		htdocsTemplateDirectoryNotifyListener.fileDeleted(0, htdocsDirectory.getPath(), event.getSource().toFile().getName());
	    }

	    @Override
	    public void onModified(FileChangeNotificationEvent event) {
		htdocsTemplateDirectoryNotifyListener.fileModified(0, htdocsDirectory.getPath(), event.getSource().toFile().getName());
	    }

	    @Override
	    public void handleException(Exception e, FileChangeNotificationEvent event) {
		// Exceptions the monitor reports are logged with their stack trace and not rethrown.
		logger.error(e.getMessage(), e);
	    }
	});
    }

    @Override
    public boolean removeTemplateByDirectoryName(String templateDirectoryName) {
	// Cache entries are dropped only when the template's shop rows were removed successfully. The
	// method returns true at the first such match, and false when no cached template has that
	// directory name or the row removal failed.
	for (Template template : templateCache.values()) {
	    if (template.getDirectoryName().equals(templateDirectoryName)
		    && siteTemplateShopManager.removeSiteTemplateShopByTemplateID(template.getId())) {
		templateCache.remove(template.getId());
		// Layouts are keyed by template directory name, not by template ID.
		for (Layout layout : layoutManager.getLayout(templateDirectoryName)) {
		    layoutManager.removeLayout(layout);
		}
		return true;
	    }
	}
	return false;
    }

    /**
     * @函数作用 : <pre>创建模板目录及其初始文件</pre>
     * @param htdocsDirectory
     * @param siteTemplate
     * @return
     * @throws Exception
     * @see com.taobao.tae.sdk.manager.TemplateManager#createTemplate(java.io.File, com.taobao.tae.sdk.api.model.SiteTemplate)
     */
    @Override
    public File createTemplate(File htdocsDirectory, SiteTemplate siteTemplate) throws Exception {
	// The order matters. Directories come first. Global and Pages are set before
	// createSiteDescriptor writes site.xml, so both are written into it. createSiteDescriptor also
	// assigns the ID and the final thumbnail, which newJsonPage later copies into each page.
	File templateDirectory = new File(htdocsDirectory, siteTemplate.getDirName());
	mkdir(templateDirectory);
	createAssetsDirectory(templateDirectory);
	createModulesDirectory(templateDirectory);
	// 全局统一的布局, 页面集合
	siteTemplate.setGlobal(createGlobal());
	siteTemplate.setPages(createPages());
	createSiteDescriptor(templateDirectory, siteTemplate);
	createJsonFiles(templateDirectory, siteTemplate);
	createSystemModuleDirectories(templateDirectory, siteTemplate);
	return templateDirectory;
    }

    @Override
    public void createSystemModuleDirectories(File templateDirectory, SiteTemplate siteTemplate) throws Exception {
	// One module directory is made per system module, named after the module's CSS selector.
	List<SystemModuleDO> systemModulesList = systemModuleDOManager.queryAllSystemModules();
	for (SystemModuleDO systemModule : systemModulesList) {
	    String moduleID = systemModule.getCssSelector();
	    moduleManager.makeModuleDirectory(templateDirectory, moduleID);
	}
    }

    /**
     * @函数作用 : <pre>创建模块默认存放目录</pre>
     * @param templateDirectory
     * @throws IllegalArgumentException
     */
    @Override
    public void createModulesDirectory(File templateDirectory) throws IllegalArgumentException {
	// modules ~ 全局可用一些个模块
	File modulesDirectory = new File(templateDirectory, "modules");
	// mkdir leaves an existing directory as it is, so creating a template over an existing tree
	// does not fail here.
	mkdir(modulesDirectory);
    }

    /**
     * @函数作用 : <pre>创建 json 页面清单</pre>
     * @param templateDirectory
     * @param siteTemplate
     * @throws Exception
     */
    private void createJsonFiles(File templateDirectory, SiteTemplate siteTemplate) throws Exception {
	// HEADER
	File headerFile = new File(templateDirectory, "header.json");
	// The header is formatted from a classpath JSON template with the localized header title,
	// written as is, and then registered with pageManager.
	newHeaderPage("Header", headerFile);
	// FOOTER
	File footerFile = new File(templateDirectory, "footer.json");
	// The footer is built in code from the title, file name and directory name, serialized with
	// Jackson, written, and then registered.
	newFooterPage("Footer", footerFile);
	// INDEX
	File indexJsonFile = new File(templateDirectory, "index.json");
	// Index, detail and list pages share the default.json resource and go through
	// pageManager.createPage rather than being written here.
	newJsonPage(indexJsonFile, PageType.INDEX, siteTemplate);
	// DETAIL
	File detailJsonFile = new File(templateDirectory, "detail.json");
	newJsonPage(detailJsonFile, PageType.DETAIL, siteTemplate);
	// LIST
	File listJsonFile = new File(templateDirectory, "list.json");
	newJsonPage(listJsonFile, PageType.LIST, siteTemplate);
    }

    /**
     * @函数作用 : <pre>创建特征页面 [例:index/detail/list等]</pre>
     * @param pageFile 特征页面属的 JSON 文件，如：index.json
     * @param pageType 页面类型，INDEX|DETAIL|LIST|CUSTOM
     * @throws Exception
     */
    private void newJsonPage(File pageFile, PageType pageType, SiteTemplate siteTemplate) throws Exception {
	// MESSAGE ~ 页面名称
	String pageName = getMessage(pageType.value().concat(".page.name"));
	// JSON FILE NAME
	String pageFileName = pageFile.getName();
	// PAGE
	Page page = new Page();
	// The page records only the file name, for example index.json, not a path. The name's message
	// key is the type's value() followed by ".page.name".
	page.setFile(pageFileName);
	page.setName(pageName);
	// PAGE TYPE
	page.setType(pageType);
	// THUMBNAIL
	page.setThumbnail(siteTemplate.getThumbnail());
	// DESC
	page.setDescription(getMessage("add.page.desc", pageName));
	// SITE TEMPLATE
	page.setSiteTemplate(siteTemplate);
	// The resource text is a format string that receives the localized page name.
	String jsonPageTemplateContent = getJsonPageTemplateContent(pageName,
		"/META-INF/json-page-templates/default.json");
	com.taobao.tae.sdk.api.json.Page jsonPage = PageUtil.parseJSONPage(jsonPageTemplateContent);
	// The parsed JSON and the metadata Page are both handed to createPage. This method itself
	// writes no file.
	pageManager.createPage(jsonPage, page);
    }

    /**
     * @函数作用 : <pre>JSON格式的页面内容 [例:${default.json}]</pre>
     * @param modifiyPageTitle 修改后的页面名称
     * @return
     * @throws IOException
     */
    private String getJsonPageTemplateContent(String modifiyPageTitle, String templateResourcePath)
	    throws IOException {
	URL resourceURL = ClassLoaderUtil.getResource(templateResourcePath);
	InputStream inputStream = resourceURL.openStream();
	String content;
	try {
	    // The resource is read with the platform file.encoding, the same encoding FileUtils.write
	    // later uses.
	    content = IOUtils.toString(inputStream, SystemUtils.FILE_ENCODING);
	} finally {
	    // The stream is closed even when reading throws.
	    IOUtils.closeQuietly(inputStream);
	}
	// The content goes through String.format, so the title replaces %s: a resource line
	// "title":"%s" with title Home becomes "title":"Home". Any other percent sign in the resource
	// has to be written as %% or format throws.
	return String.format(content, modifiyPageTitle);
    }

    /**
     * @函数作用 : <pre>创建头部导航</pre>
     * @param title
     * @param pageFile
     */
    private void newHeaderPage(String title, File pageFile) throws Exception {
	// The file gets the formatted text exactly, while the parsed object is what gets registered.
	String jsonPageContent = getJsonPageTemplateContent(getMessage("header.title"),
		"/META-INF/json-page-templates/header.json");
	com.taobao.tae.sdk.api.json.Page jsonPage = PageUtil.parseJSONPage(jsonPageContent);
	FileUtils.write(pageFile, jsonPageContent, SystemUtils.FILE_ENCODING);
	pageManager.newPage(jsonPage, pageFile);
    }

    /**
     * @函数作用 : <pre>创建底部导航</pre>
     * @param title
     * @param pageFile
     */
    private void newFooterPage(String title, File pageFile) throws Exception {
	String pageFileName = pageFile.getName();
	File templateDirectory = pageFile.getParentFile();
	String templateDirectoryName = templateDirectory.getName();
	com.taobao.tae.sdk.api.json.Page jsonPage = com.taobao.tae.sdk.api.json.Page.createFooterPage(title,
		pageFileName, templateDirectoryName);
	String jsonPageContent = JacksonUtil.toJSON(jsonPage);
	FileUtils.write(pageFile, jsonPageContent, SystemUtils.FILE_ENCODING);
	pageManager.newPage(jsonPage, pageFile);
    }

    /**
     * @函数作用 : <pre>创建 site 字典文件</pre>
     * @param templateDirectory
     * @param siteTemplate
     * @throws IllegalArgumentException
     */
    @Override
    public void createSiteDescriptor(File templateDirectory, SiteTemplate siteTemplate)
	    throws IllegalArgumentException {
	// site.xml always sits at the template root. initSiteTemplate fills in the siteTemplate before
	// it is written.
	File siteDescriptor = new File(templateDirectory, "site.xml");
	initSiteTemplate(siteDescriptor, siteTemplate);
	try {
	    // A write failure is logged with the absolute path and then rethrown as
	    // IllegalArgumentException carrying the same localized message.
	    TemplateUtil.writeSite(siteTemplate, siteDescriptor);
	} catch (Exception e) {
	    String message = getMessage("site.descriptor.write.error", siteDescriptor.getAbsolutePath());
	    if (logger.isErrorEnabled()) {
		logger.error(message, e);
	    }
	    throw new IllegalArgumentException(message, e);
	}
    }

    /**
     * A fresh ID is generated on every call, so writing the descriptor twice for one SiteTemplate
     * gives it two different IDs.
     */
    private void initSiteTemplate(File siteDescriptor, SiteTemplate siteTemplate) {
	// 模板ID
	siteTemplate.setId(TemplateUtil.createTemplateID());
	// 模板路径
	File templateDirectory = siteDescriptor.getParentFile();
	siteTemplate.setTemplateDirectoryAbsolutePath(templateDirectory.getAbsolutePath());
	// 模板目录
	siteTemplate.setDirName(templateDirectory.getName());
	// 作者信息
	Author author = new Author();
	author.setName(getMessage("add.site.descriptor.author.name"));
	author.setUrl(getMessage("add.site.descriptor.author.url"));
	author.setWangwang(getMessage("add.site.descriptor.author.wangwang"));
	siteTemplate.setAuthor(author);
	// 模板缩略图
	String thumbnail = siteTemplate.getThumbnail();
	// The thumbnail path is resolved relative to the template directory.
	File thumbnailFile = new File(templateDirectory, thumbnail);
	ThumbnailValidator instance = ThumbnailValidator.TEMPLATE;
	// 校验
	Map<String, Object> context = Maps.newHashMap();
	instance.setSourceFile(templateDirectory, context);
	instance.setSourceLabel(siteTemplate.getName(), context);
	// The validator works on a new context map per call, with the template directory and template
	// name as source file and label.
	ValidationResults<String> results = instance.validate(thumbnailFile, context);
	if (!results.isValid()) {// 新设置的缩略图不合法
	    // On a failed validation the default image is copied into assets/images and the thumbnail
	    // becomes "assets/images/default-thumbnail.png". createTemplate makes that directory
	    // beforehand. A failed copy is only logged, and the path is set either way.
	    String imagesRelativePath = "assets".concat("/").concat("images").concat("/");
	    File imagesDirectory = new File(templateDirectory, imagesRelativePath);
	    copyDefaultThumbnailImage(imagesDirectory);
	    thumbnail = imagesRelativePath.concat(DEFAULT_THUMBNAIL_IMAGE_FILE_NAME);
	}
	// 主题, 布局
	Themes themes = createThemes(thumbnail);
	siteTemplate.setThemes(themes);
	siteTemplate.setThumbnail(thumbnail);
	siteTemplate.setChangeNotes(getMessage("add.site.descriptor.chage.notes"));
	// New templates are always marked as PHP.
	siteTemplate.setLanguage(EngineLanguage.PHP.name());
    }

    /**
     * @函数作用 : <pre>全局统一的布局</pre>
     * @return
     */
    private Global createGlobal() {
	// These names match the header.json and footer.json files that createJsonFiles writes.
	Global global = new Global();
	global.setHeader("header.json");
	global.setFooter("footer.json");
	return global;
    }

    /**
     * @函数作用 : 创建site的theme,
     * @param thumbnailPath
     * @return
     */
    private Themes createThemes(String thumbnailPath) {
	// A single theme named default, whose CSS path points at the extra.css created by
	// createDefaultThemeExtraCssFile.
	Themes themes = new Themes();
	themes.setDefault("default");
	Theme theme = new Theme();
	theme.setCss("assets/stylesheets/default/extra.css");
	theme.setName("default");
	theme.setThumbnail(thumbnailPath);
	themes.getTheme().add(theme);
	return themes;
    }

    /**
     * @函数作用 : <pre>页面集合</pre>
     * @return
     */
    private Pages createPages() {
	// Only the index page is listed in the descriptor, although createJsonFiles also writes
	// detail.json and list.json.
	Pages pages = new Pages();
	Page page = createIndexPage();
	pages.getPage().add(page);
	return pages;
    }

    /**
     * @函数作用 : <pre>首页</pre>
     * @return
     */
    private Page createIndexPage() {
	Page page = new Page();
	page.setFile("index.json");
	page.setDescription(getMessage("add.index.page.desc"));
	page.setType(PageType.INDEX);
	page.setName(getMessage("index.page.name"));
	return page;
    }

    /**
     * @函数作用 : <pre>设置CSS集合</pre>
     * @param templateStyleSheetDirectory
     * @throws IllegalArgumentException
     */
    private void createDefaultThemeExtraCssFile(File templateStyleSheetDirectory) throws IllegalArgumentException {
	// 初始化创建一个主题目录 [ default ]
	File defaultThemeDirectory = new File(templateStyleSheetDirectory, "default");
	// This gives assets/stylesheets/default/extra.css, the file referenced by the default theme.
	mkdir(defaultThemeDirectory);
	// 定制样式 [ extra ]
	File defaultThemeExtraFile = new File(defaultThemeDirectory, "extra.css");
	// extra.css does not exist yet, so isDirectory is false and newFile creates an empty file.
	newFile(defaultThemeExtraFile);
    }

    /**
     * @函数作用 : <pre>创建全新文件</pre>
     * @param file
     * @throws IllegalArgumentException
     */
    private void createNewFile(File file) throws IllegalArgumentException {
	// An existing file is left untouched and causes no error.
	if (file.exists())
	    return;
	boolean success = false;
	try {
	    // createNewFile returns false if the file appeared in the meantime. An exception is logged
	    // and also leaves success false. Both cases end in IllegalArgumentException.
	    success = file.createNewFile();
	} catch (Exception e) {
	    if (logger.isErrorEnabled()) {
		logger.error(e.getMessage(), e);
	    }
	}
	if (!success) {
	    String message = getMessage("file.create.success", file.getAbsoluteFile());
	    throw new IllegalArgumentException(message);
	}

    }

    /**
     * @函数作用 : <pre>新建文件[针对文件目录做区分]</pre>
     * @param file
     * @throws IllegalArgumentException
     */
    private void newFile(File file) throws IllegalArgumentException {
	// isDirectory is true only for a directory that already exists, so any path not yet on disk is
	// created as a file.
	if (file.isDirectory()) {
	    mkdir(file);
	} else {
	    createNewFile(file);
	}
    }

    /**
     * @函数作用 : <pre>国际化</pre>
     * @param messageKey
     * @param arguments
     * @return
     */
    private String getMessage(String messageKey, Object... arguments) {
	// Arguments fill the message's placeholders, for example the directory path in
	// dir.create.failed.
	return defaultMessage.getMessage(messageKey, arguments);
    }

    /**
     * @函数作用 : <pre>创建 assets 目录</pre>
     * @param templateDirectory
     * @throws IllegalArgumentException
     */
    @Override
    public void createAssetsDirectory(File templateDirectory) throws IllegalArgumentException {
	// 静态资源根目录 ~ images route
	File assetsDirectory = new File(templateDirectory, "assets");
	// Creates assets, assets/images and assets/stylesheets, then the default theme's extra.css.
	// Parts that already exist are kept.
	mkdir(assetsDirectory);
	// /images
	File imagesDirectory = new File(assetsDirectory, "images");
	mkdir(imagesDirectory);
	// Stylesheets
	File templateStyleSheetDirectory = new File(assetsDirectory, "stylesheets");
	mkdir(templateStyleSheetDirectory);
	// Css File
	createDefaultThemeExtraCssFile(templateStyleSheetDirectory);
    }

    private void copyDefaultThumbnailImage(File imagesDirectory) {
	URL defaultThumbnailImageResource = ClassLoaderUtil.getResource(DEFAULT_THUMBNAIL_IMAGE_RESOURCE_PATH);
	InputStream inputStream = null;
	FileOutputStream outputStream = null;
	try {
	    // Any failure to open or copy is logged and the method returns normally. finally closes
	    // the output stream first, then the input, on both paths, so a partly written image can
	    // remain.
	    inputStream = defaultThumbnailImageResource.openStream();
	    outputStream = new FileOutputStream(new File(imagesDirectory, DEFAULT_THUMBNAIL_IMAGE_FILE_NAME));
	    IOUtils.copy(inputStream, outputStream);
	} catch (Exception e) {
	    String message = getMessage("copy.default.thumbnail.image.failed", DEFAULT_THUMBNAIL_IMAGE_RESOURCE_PATH);
	    if (logger.isErrorEnabled()) {
		logger.error(message, e);
	    }
	    return;
	} finally {
	    IOUtils.closeQuietly(outputStream);
	    IOUtils.closeQuietly(inputStream);
	}

    }

    /**
     * @函数作用 : <pre>创建目录 when directory is not existed</pre>
     * @param directory
     * @throws IllegalArgumentException
     */
    @Override
    public void mkdir(File directory) throws IllegalArgumentException {
	String directoryPath = directory.getAbsolutePath();
	if (directory.exists()) {
	    if (logger.isInfoEnabled()) {
		String message = getMessage("dir.existed", directoryPath);
		logger.info(message);
	    }
	    return;
	}
	boolean success = false;
	try {
	    // mkdirs also creates missing parents. A SecurityException counts as failure, and failure
	    // ends in IllegalArgumentException.
	    success = directory.mkdirs();
	} catch (SecurityException e) {
	    success = false;
	}
	if (success) {
	    if (logger.isInfoEnabled()) {
		String message = getMessage("dir.create.success", directoryPath);
		logger.info(message);
	    }
	    return;
	}
	String message = getMessage("dir.create.failed", directoryPath);
	throw new IllegalArgumentException(message);
    }

    /**
     * @函数作用 : <pre> {@inheritDoc}</pre>
     * @param htdocsDirectory
     * @param templateNumber
     * @return
     * @throws NullPointerException
     * @throws IllegalStateException
     * @see com.taobao.tae.sdk.manager.TemplateManager#getTemplatesList(java.io.File, int)
     */
    @Override
    public List<Template> getTemplatesList(File htdocsDirectory, int templateNumber) throws NullPointerException,
	    IllegalStateException {
	// Starts at the first shop row.
	return getTemplatesList(htdocsDirectory, 0, templateNumber);
    }

    /**
     * @函数作用 : <pre> {@inheritDoc}</pre>
     * @param htdocsDirectory
     * @param offset
     * @param templateNumber
     * @return
     * @throws NullPointerException
     * @throws IllegalStateException
     * @see com.taobao.tae.sdk.manager.TemplateManager#getTemplatesList(java.io.File, int, int)
     */
    @Override
    public List<Template> getTemplatesList(File htdocsDirectory, int offset, int templateNumber)
	    throws NullPointerException, IllegalStateException {
	// 仅获取有效模板
	List<File> templateDirectoriesList = FileSystemUtil.findTemplateDirectoriesList(htdocsDirectory);
	Collections.sort(templateDirectoriesList, LastModifiedFileComparator.LASTMODIFIED_COMPARATOR);
	// Paging runs over the shop association rows, not over the directories found above.
	List<SiteTemplateShopDO> siteTemplateShopsList = siteTemplateShopManager.queryAllSiteTemplateShopsList();
	int size = siteTemplateShopsList.size();
	int maxIndex = size - 1;
	int endIndex = offset + templateNumber;
	// With 5 rows, offset 3 and templateNumber 10, maxIndex is 4 and endIndex is 13, so the end is
	// capped at 5 and rows 3 and 4 are returned. Offset 5, or any offset when there are no rows,
	// gives an empty list. A negative offset passes this check and makes subList throw.
	if (offset > maxIndex) {
	    return Collections.emptyList();
	}
	int actualToIndex = size > endIndex ? endIndex : size;
	List<SiteTemplateShopDO> actualSiteTemplateShopsList = siteTemplateShopsList.subList(offset, actualToIndex);
	List<Template> templatesList = Lists.newArrayListWithCapacity(actualSiteTemplateShopsList.size());
	for (SiteTemplateShopDO siteTemplateShop : actualSiteTemplateShopsList) {
	    String templateID = siteTemplateShop.getSiteTemplateId();
	    // Each miss triggers a full resync. A row with no template after that is logged and
	    // skipped, so the list can be shorter than requested.
	    Template template = getTemplateById(templateID);
	    if (template != null) {
		templatesList.add(template);
	    } else {
		if (logger.isErrorEnabled()) {
		    String message = getMessage("template.not.found", templateID);
		    logger.error(message);
		}
	    }
	}
	// Sorting happens after paging, so it orders the templates within one page only. The caller
	// gets an unmodifiable list.
	Collections.sort(templatesList, TemplateLastModifiedComparator.INSTANCE);
	return Collections.unmodifiableList(templatesList);
    }

    /**
     * key //模板的id
     */
    @Override
    public Template getTemplateById(String templateID) {
	// After a miss, the whole htdocs tree is resynced and the cache read again. An unknown ID
	// stays null, and every lookup of it repeats the full scan.
	Template template = templateCache.get(templateID);
	if (template == null) {// 重新同步一次
	    syncAllTemplates();
	    // 再重新获取一次
	    template = templateCache.get(templateID);
	}
	return template;
    }

    @Override
    public List<Template> getTemplatesList() throws NullPointerException, IllegalStateException {
	// Offset 0 with Integer.MAX_VALUE makes endIndex MAX_VALUE, so every shop row is covered.
	return getTemplatesList(SDKFileSystemUtil.htdocs(), 0, Integer.MAX_VALUE);
    }

    /**
     * @函数作用 : <pre>模板个数</pre>
     * @return
     */
    @Override
    public int getTemplateSize() {
	// syncAllTemplates clears the cache before refilling it, so a concurrent call can see a lower
	// count.
	return templateCache.size();
    }

    /**
     * SiteTemplate ~ 转换到 Template
     * @param siteTemplate 类site.xml模型对象
     * @param shopID 店铺ID [阿里开放]
     * @return
     */
    protected Template asTemplate(SiteTemplate siteTemplate, Integer shopID) {
	String id = siteTemplate.getId();
	String applySites = siteTemplate.getApplySites();
	Template template = new Template();
	// SHOP 映射 [ TYPE ]
	OpenShopDO shop = shopDAO.findById(shopID);
	String shopType = shop.getTitle();
	String lastModifiedDate = toLastModfiedDate(siteTemplate.getGmtModifyDate());
	template.setId(id);
	template.setShopID(shopID);
	template.setShopType(shopType);
	template.setName(siteTemplate.getName());
	template.setLanguage(siteTemplate.getLanguage());
	// Template PATH
	template.setPath(siteTemplate.getTemplateDirectoryAbsolutePath());
	template.setThumbnail(siteTemplate.getThumbnail());
	template.setVersion(siteTemplate.getVersion());
	// DIR NAME
	template.setDirectoryName(siteTemplate.getDirName());
	// CHANGE NOTES
	template.setChangeNotes(siteTemplate.getChangeNotes().toString());
	// DESCRIPTION
	template.setDescription(siteTemplate.getDescription());
	// MODIFY DATE
	template.setLastModifiedDate(lastModifiedDate);
	// SITE TEMPLATE
	template.setSiteTemplate(siteTemplate);
	// 适用[客户端]
	template.setApplySites(ApplySites.toDisplay(applySites));
	return template;
    }

    /**
     * A new SimpleDateFormat per call keeps the non-thread-safe formatter local. The pattern is
     * year-month-day and a 24-hour time with seconds.
     */
    private String toLastModfiedDate(Date date) {
	String pattern = "yyyy-MM-dd HH:mm:ss";
	DateFormat dateFormat = new SimpleDateFormat(pattern);
	return dateFormat.format(date);
    }

    @Override
    public synchronized void syncAllTemplates() {
	try {
	    // The old cache is snapshotted before being cleared. The cache is then rebuilt only from
	    // directories that parse, so a failing template drops out.
	    templateCacheLocal.clear();
	    templateCacheLocal.putAll(templateCache);
	    templateCache.clear();
	    // 获取模板所在目录 [ htdocs ]
	    File htdocsDirectory = SDKFileSystemUtil.htdocs();
	    // 仅获取有效模板
	    List<File> templateDirectoriesList = FileSystemUtil.findTemplateDirectoriesList(htdocsDirectory);
	    for (File templateDirectory : templateDirectoriesList) {
		// syncTemplate saves a shop row with shop ID 1 for any new template, so every template
		// that parsed has a row before pruning starts.
		syncTemplate(templateDirectory);
	    }
	    List<SiteTemplateShopDO> siteTemplateShopsList = siteTemplateShopManager.queryAllSiteTemplateShopsList();
	    if (siteTemplateShopsList.isEmpty()) {
		return;
	    }
	    // 如果模板的说明文件在 siteshop 中找不到，则删掉无用的siteshop数据
	    for (SiteTemplateShopDO siteTemplateShop : siteTemplateShopsList) {
		String templateID = siteTemplateShop.getSiteTemplateId();

		// A shop row is deleted when its template ID is absent from the fresh cache. The deletion
		// takes every row of that ID, so a second row of a live template is kept.
		if (!templateCache.containsKey(templateID)) {
		    // Layouts can only be removed when the row removal succeeded and the template was in
		    // the previous snapshot, since only the snapshot still knows its directory name.
		    if (siteTemplateShopManager.removeSiteTemplateShopByTemplateID(templateID)) {// 删除站点与模板的关联
			Template template = templateCacheLocal.get(templateID);
			if (null == template) {
			    // A row whose template was never cached gives no directory name, so its layouts
			    // cannot be looked up.
			    continue;
			}
			String templateDirName = template.getDirectoryName();

			// 查出是否存在该template关联的layout
			List<Layout> layouts = layoutManager.getLayout(templateDirName);
			for (Layout layout : layouts) {
			    layoutManager.removeLayout(layout);
			}
		    }
		}
	    }

	} catch (Exception e) {
	    // Any exception ends the sync here after logging, which can leave the cache only partly
	    // rebuilt.
	    if (logger.isErrorEnabled()) {
		logger.error(e.getMessage(), e);
	    }
	}
    }

    /**
     * @函数作用 : <pre>根据模板目录,解析 site.xml 文件</pre>
     * @param templateDirectory
     * @return
     */
    @Nullable
    @Override
    public Template syncTemplate(File templateDirectory) {
	// Returns null when any step fails. The failure is logged with the directory path.
	String path = templateDirectory.getAbsolutePath();
	Template template = null;
	try {
	    // SITE DESCRIPTOR
	    File siteDescriptor = FileSystemUtil.siteDescriptor(path);
	    SiteTemplate siteTemplate = TemplateUtil.parseSite(siteDescriptor, false, false);
	    // GMT CREATE DATE
	    siteTemplate.setGmtCreateDate(new Date(siteDescriptor.lastModified()));
	    // GMT MODFIY DATE
	    siteTemplate.setGmtModifyDate(new Date(templateDirectory.lastModified()));
	    // Path and directory name are taken from the actual location, not from the descriptor's
	    // contents.
	    siteTemplate.setTemplateDirectoryAbsolutePath(path);
	    siteTemplate.setDirName(templateDirectory.getName());
	    String id = siteTemplate.getId();
	    SiteTemplateShopDO siteTemplateShop = siteTemplateShopManager.findSiteTemplateShopByTemplateID(id);
	    // 新进模板
	    if (siteTemplateShop == null) {
		// A template seen for the first time gets a shop row with shop ID 1.
		siteTemplateShop = new SiteTemplateShopDO();
		siteTemplateShop.setSiteTemplateId(id);
		siteTemplateShop.setShopId(1);
		siteTemplateShopManager.updateSiteTemplateShopDO(siteTemplateShop);
	    }
	    // The shop ID from the row, new or existing, decides the template's shop type.
	    template = asTemplate(siteTemplate, siteTemplateShop.getShopId());
	    // 分析模块是否共公用的
	    split(templateDirectory);
	    // 模块信息的生成
	    moduleManager.syncAllModules(templateDirectory);
	    templateCache.put(id, template);
	    templateCacheLocal.put(id, template);
	} catch (Exception e) {
	    String message = defaultMessage.getMessage("site.descriptor.parse.error", path);
	    if (logger.isErrorEnabled()) {
		logger.error(message, e);
	    }
	}
	return template;
    }

    @Override
    public String getTemplateExtraCssURI(SiteTemplate siteTemplate, String themeName) {
	// For directory name shop1 and theme default this yields /resource/extra/css/shop1/default.
	StringBuilder templateExtraCssURIBuilder = new StringBuilder("/resource/extra/css/");
	String templateDirectoryName = siteTemplate.getDirName();
	templateExtraCssURIBuilder.append(templateDirectoryName).append("/")
		.append(themeName);

	return templateExtraCssURIBuilder.toString();
    }

    @Override
    public void split(File templateDirectory) {
	// No modules directory means nothing is split.
	File modules = FileSystemUtil.modules(templateDirectory.getAbsolutePath());
	if (modules.exists()) {
	    // Every entry is checked in turn. A failure on one module is logged with its path and the
	    // loop continues.
	    String[] moduleIDs = modules.list();
	    for (String moduleID : moduleIDs) {
		String path = FileSystemUtil.module(templateDirectory.getAbsolutePath(), moduleID).getAbsolutePath();
		try {
		    //moduleID为common 分析模板信息后，需要进行分离提取的模块
		    if (moduleManager.checkModuleCommon(templateDirectory, moduleID)) {
			moduleManager.split(templateDirectory, moduleID);
		    }
		} catch (Exception e) {
		    String message = defaultMessage.getMessage("modulePhp.split.error", path);
		    if (logger.isErrorEnabled()) {
			logger.error(message, e);
		    }
		}
	    }
	}
    }
}
