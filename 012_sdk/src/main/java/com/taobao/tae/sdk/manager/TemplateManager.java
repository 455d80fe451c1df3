/*
 * Creates template directories on disk and keeps three things in step: the templates on disk,
 * their shop links in the database, and a per-thread cached map of templates. createTemplate
 * builds the directory tree, the page JSON files, a site.xml descriptor and the system module
 * folders in a fixed order, and deletes the whole directory if any step throws. syncAllTemplates
 * scans the htdocs root and turns each directory that parses into a Template through syncTemplate
 * and asTemplate. It then removes shop links that have no loaded template and caches the map in
 * the thread-local context; the getTemplatesList methods sort that map newest first and page it.
 * The remaining sync methods clear and reload a template's system modules, items and shop
 * categories, log any failure and return false.
 */
package com.taobao.tae.sdk.manager;

import com.alibaba.intl.ae.shop.modules.sdkopenservice.service.domain.ItemDTO;
import com.alibaba.intl.ae.shop.modules.sdkopenservice.service.domain.ProductGroupDTO;
import com.alibaba.intl.ae.shop.modules.sdkopenservice.service.domain.ShopDTO;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.taobao.commons.annotation.ReadOnly;
import com.taobao.commons.io.file.resource.ResourceFilesCache;
import com.taobao.commons.lang.ClassLoaderUtil;
import com.taobao.commons.util.message.CallerClassMessage;
import com.taobao.commons.validator.ValidationResults;
import com.taobao.tae.sdk.api.engine.EngineLanguage;
import com.taobao.tae.sdk.api.enums.ApplySites;
import com.taobao.tae.sdk.api.json.module.SystemModule;
import com.taobao.tae.sdk.api.model.Author;
import com.taobao.tae.sdk.api.model.Global;
import com.taobao.tae.sdk.api.model.Page;
import com.taobao.tae.sdk.api.model.PageType;
import com.taobao.tae.sdk.api.model.Pages;
import com.taobao.tae.sdk.api.model.SiteTemplate;
import com.taobao.tae.sdk.api.model.Theme;
import com.taobao.tae.sdk.api.model.Themes;
import com.taobao.tae.sdk.api.util.CategoryUtil;
import com.taobao.tae.sdk.api.util.FileSystemUtil;
import com.taobao.tae.sdk.api.util.ItemUtil;
import com.taobao.tae.sdk.api.util.JacksonUtil;
import com.taobao.tae.sdk.api.util.ModuleUtil;
import com.taobao.tae.sdk.api.util.PageUtil;
import com.taobao.tae.sdk.api.util.TemplateUtil;
import com.taobao.tae.sdk.api.validator.ThumbnailValidator;
import com.taobao.tae.sdk.dao.ItemDAO;
import com.taobao.tae.sdk.dao.ProductGroupDAO;
import com.taobao.tae.sdk.dao.ShopDAO;
import com.taobao.tae.sdk.model.Layout;
import com.taobao.tae.sdk.model.SiteTemplateShopDO;
import com.taobao.tae.sdk.model.Template;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.PostConstruct;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 
 * <strong>模板管理器</strong>
 * <p>
 * 模板管理器
 * </p>
 * 
 */
@Service(value = "templateManager")
public class TemplateManager extends BaseManager {

	/**
	 * 默认的缩略图(图片)资源路径
	 */
	protected static final String DEFAULT_THUMBNAIL_IMAGE_RESOURCE_PATH = "/META-INF/static-resources/images/default-thumbnail-250-390.png";

	/**
	 * 默认的缩略图(图片)文件名称
	 */
	protected static final String DEFAULT_THUMBNAIL_IMAGE_FILE_NAME = "default-thumbnail.png";
	/**
	 * 模板对象的上下文名称
	 */
	protected static final String templatesMapContextName = "templates.map";

	/**
	 * 日志对象
	 */
	private final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * 默认的消息对象
	 */
	private final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;

	/**
	 * 店铺数据访问对象
	 */
	@Autowired
	private ShopDAO shopDAO;

	/**
	 * 商品数据访问对象
	 */
	@Autowired
	private ItemDAO itemDAO;

	/**
	 * 模板店铺管理器
	 */
	@Autowired
	private SiteTemplateShopManager siteTemplateShopManager;

	/**
	 * 页面管理器
	 */
	@Autowired
	private PageManager pageManager;

	/**
	 * 布局管理器
	 */
	@Autowired
	private LayoutManager layoutManager;

	/**
	 * Used by syncShopCategoriesData to clear and re-save the product groups of a shop owner.
	 */
	@Autowired
	private ProductGroupDAO productGroupDAO;

	/**
	 * Makes, splits and syncs module directories for createSystemModuleDirectories, syncTemplate
	 * and split.
	 */
	@Autowired
	private ModuleManager moduleManager;

	/**
	 * Hands everything to initTemplateImageFilesIntoCache, so the only resources it puts in the
	 * cache are image files.
	 */
	private void initTemplateResourceFilesCache(File templateDirectory) throws Exception {
		// 初始化模板图片文件列表到缓存
		this.initTemplateImageFilesIntoCache(templateDirectory);
	}

	private void initTemplateImageFilesIntoCache(File templateDirectory) {
		// 获取模板目录下全部模板图片文件
		Set<File> templateAllImageFilesSet = FileSystemUtil.findTemplateAllImageFilesSet(templateDirectory);
		// 将这些图片文件加入到缓存中并更新之
		for (File imageFile : templateAllImageFilesSet) {
			// For every image found under the template directory, add is called first and then
			// update, in that order.
			ResourceFilesCache.add(imageFile);
			ResourceFilesCache.update(imageFile);
		}

	}

	@PostConstruct
	public void init() {

	}

	/**
	 * 在用户指定的模板存储目录下创建模板目录，该模板目录包含模板的站点描述文件以及模板所使用到的资源文件。
	 * 
	 * @param siteTemplate
	 *            模板站点信息
	 * @return 模板目录
	 * @throws Exception
	 */
	public File createTemplate(File htdocsDirectory, SiteTemplate siteTemplate) throws Exception {
		// 以模板目录名称创建模板目录
		File templateDirectory = new File(htdocsDirectory, siteTemplate.getDirName());
		// The order matters: createSiteDescriptor reads the pages and Global that createPageFiles
		// put on siteTemplate, and its thumbnail fallback copies into assets/images, which
		// createAssetsDirectory makes. The catch deletes templateDirectory recursively and
		// rethrows. It does so even when the directory existed before the call, because mkdir
		// accepts an existing path quietly.
		try {
			// 创建模板目录
			mkdir(templateDirectory);
			// 创建模板的资源文件目录
			createAssetsDirectory(templateDirectory);
			// 创建模板的模块文件目录
			createModulesDirectory(templateDirectory);
			// 创建模板的页面文件
			createPageFiles(templateDirectory, siteTemplate);
			// 创建模板的站点描述文件
			createSiteDescriptor(templateDirectory, siteTemplate);
			// 创建模板的系统模块文件目录
			createSystemModuleDirectories(templateDirectory, siteTemplate);
			// 返回模板目录
			return templateDirectory;
		} catch (Exception e) {
			// 删除已创建的模板目录
			FileUtils.deleteQuietly(templateDirectory);
			// 继续抛出异常
			throw e;
		}
	}

	/**
	 * The header and footer files come from pageManager, and only their file names are stored in
	 * Global. The Pages container is attached before the loop, so siteTemplate has a page list
	 * even if every page fails.
	 */
	private void createPageFiles(File templateDirectory, SiteTemplate siteTemplate) throws Exception {
		//创建页头和页脚页面
		File headerPage = pageManager.createHeaderPage(templateDirectory, siteTemplate);
		File footerPage = pageManager.createFooterPage(templateDirectory, siteTemplate);
		// 创建公共信息
		Global global = createGlobal();
		global.setHeader(headerPage.getName());
		global.setFooter(footerPage.getName());
		siteTemplate.setGlobal(global);
		/* 创建可构建页面类型的配置页面，即首页 */
		Pages pages = new Pages();
		siteTemplate.setPages(pages);
		// Only INDEX is built here, and its file is index.json directly under the template
		// directory.
		List<PageType> pageTypesList = Arrays.asList(
				PageType.INDEX);
		for (PageType pageType : pageTypesList) {
			// 创建 [页面类型]配置 页面
			File pageFile = new File(templateDirectory, (pageType.name().toLowerCase() + ".json"));
			// 构建 [页面类型]配置 页面
			Page page = pageManager.createPage(pageFile, pageType, siteTemplate);
			//如果构建失败
			if (page == null) {
				// A null page from createPage is skipped without error, so a template can end up
				// with an empty page list.
				continue;
			}
			// 将 [页面类型]配置 页面添加到模板代码对象中
			siteTemplate.addPageTemplate(page);
		}
	}

	/**
	 * applySites must hold a plain decimal number such as "3"; anything else makes parseInt throw
	 * NumberFormatException, which createTemplate answers by deleting the template directory.
	 */
	private void createSystemModuleDirectories(File templateDirectory, SiteTemplate siteTemplate) throws Exception {
		// 根据站点模板对象获取模板作者
		String applyUser = TemplateUtil.getApplyUser(siteTemplate);
		String applySite = siteTemplate.getApplySites();
		int applySiteID = Integer.parseInt(applySite);
		Map<String, SystemModule> systemModulesMap = systemModuleCache.getSystemModulesMap(applySiteID, applyUser);
		// An empty cache triggers one forced synchronization for this site and user, then the map
		// is read again; if it is still empty, no module directory is made.
		if (systemModulesMap.isEmpty()) {
			systemModuleSynchronizator.synchronize(applySiteID, applyUser, true);
			systemModulesMap = systemModuleCache.getSystemModulesMap(applySiteID, applyUser);
		}
		for (String systemModuleID : systemModulesMap.keySet()) {
			// Only keys that ModuleUtil accepts as system module IDs get a directory under the
			// template.
			if (ModuleUtil.isSystemModule(systemModuleID)) {
				moduleManager.makeModuleDirectory(templateDirectory, systemModuleID);
			}
		}

	}

	private void createModulesDirectory(File templateDirectory) throws IllegalArgumentException {
		// 创建模板的模块文件目录modules
		File modulesDirectory = new File(templateDirectory, "modules");
		mkdir(modulesDirectory);
	}

	/**
	 * 创建默认的json文件，包括页头,页面,页脚
	 * 
	 * @param templateDirectory
	 * @param siteTemplate
	 * @throws Exception
	 */
	@Deprecated
	private void createJsonFiles(File templateDirectory, SiteTemplate siteTemplate) throws Exception {
		// 新建页头页面
		File headerFile = new File(templateDirectory, "header.json");
		// 新建页头页面
		newHeaderPage("Header", headerFile);
		// 新建页脚页面
		File footerFile = new File(templateDirectory, "footer.json");
		// 新建页脚页面
		newFooterPage("Footer", footerFile);
		// Writes the index, detail and list page files in turn, after header.json and footer.json,
		// all directly under the template directory.
		File indexJsonFile = new File(templateDirectory, "index.json");
		newJsonPage(indexJsonFile, PageType.INDEX, siteTemplate);
		File detailJsonFile = new File(templateDirectory, "detail.json");
		newJsonPage(detailJsonFile, PageType.DETAIL, siteTemplate);
		File listJsonFile = new File(templateDirectory, "list.json");
		newJsonPage(listJsonFile, PageType.LIST, siteTemplate);

	}

	/**
	 * 创建新页面的json文件
	 * 
	 * @param pageFile
	 * @param pageType
	 * @param siteTemplate
	 * @throws Exception
	 */
	@Deprecated
	private void newJsonPage(File pageFile, PageType pageType, SiteTemplate siteTemplate) throws Exception {
		// 页面名称
		final String pageName = this.getMessage(pageType.value().concat(".page.name"));
		// 页面文件名
		final String pageFileName = pageFile.getName();
		// 页面对象
		final Page page = new Page();
		// The page takes the template's current thumbnail, and its description is the
		// add.page.desc message filled with the page name.
		page.setFile(pageFileName);
		page.setName(pageName);
		page.setType(pageType);
		page.setThumbnail(siteTemplate.getThumbnail());
		page.setDescription(this.getMessage("add.page.desc", pageName));
		page.setSiteTemplate(siteTemplate);
		//填充模板里的替换字符串，生成json文件内容
		final String jsonPageTemplateContent = getJsonPageTemplateContent(pageName, "/META-INF/json-page-templates/default.json");
		// The filled text is parsed back into a JSON page model before pageManager writes it, so a
		// resource that does not parse stops here with an exception.
		final com.taobao.tae.sdk.api.json.Page jsonPage = PageUtil.parseJSONPage(jsonPageTemplateContent);
		//创建上述模板代码的json文件
		this.pageManager.createPage(jsonPage, page);
	}

	/**
	 * 填充模板里的替换字符串
	 * 
	 * @param pageTitle 页面标题
	 * @param templateResourcePath 模板加载路径
	 * @return 替换后的模板文件内容
	 * @throws IOException
	 */
	private String getJsonPageTemplateContent(String pageTitle, String templateResourcePath) throws IOException {
		// The resource is looked up through the class loader and read with the platform file
		// encoding.
		final URL resourceURL = ClassLoaderUtil.getResource(templateResourcePath);
		final String content = IOUtils.toString(resourceURL.openStream(), SystemUtils.FILE_ENCODING);
		// The text is used as a String.format pattern with pageTitle as its only argument, so each
		// %s becomes the title and a literal percent sign in the resource must be written as %%.
		return String.format(content, pageTitle);
	}

	/**
	 * 根据页头模板创建新页面的json文件
	 * 
	 * @param title
	 * @param pageFile
	 * @throws Exception
	 */
	@Deprecated
	private void newHeaderPage(String title, File pageFile) throws Exception {
		// The header title comes from the header.title message. The filled text is written to
		// pageFile first, and then pageManager.newPage receives the parsed page.
		String jsonPageContent = this.getJsonPageTemplateContent(getMessage("header.title"), "/META-INF/json-page-templates/header.json");
		com.taobao.tae.sdk.api.json.Page jsonPage = PageUtil.parseJSONPage(jsonPageContent);
		FileUtils.write(pageFile, jsonPageContent, SystemUtils.FILE_ENCODING);
		// 创建页头json文件
		pageManager.newPage(jsonPage, pageFile);
	}

	/**
	 * 创建新页脚页面的json文件
	 * 
	 * @param title
	 * @param pageFile
	 * @throws Exception
	 */
	@Deprecated
	private void newFooterPage(String title, File pageFile) throws Exception {
		// 获取页脚json文件名
		final String pageFileName = pageFile.getName();
		// 获取页脚json文件所在的模板目录
		File templateDirectory = pageFile.getParentFile();
		// 获取页脚json文件所在的模板目录名称
		String templateDirectoryName = templateDirectory.getName();
		// 页面名称为页脚
		com.taobao.tae.sdk.api.json.Page jsonPage = com.taobao.tae.sdk.api.json.Page.createFooterPage(title, pageFileName, templateDirectoryName);
		// The footer, unlike the header, is built as a model and serialized with Jackson, so the
		// file holds exactly the serialized model.
		String jsonPageContent = JacksonUtil.toJSON(jsonPage);
		FileUtils.write(pageFile, jsonPageContent, SystemUtils.FILE_ENCODING);
		// 创建页脚json文件
		pageManager.newPage(jsonPage, pageFile);
	}

	/**
	 * 在模板的站点描述文件中描述模板的信息，如模板的信息、模板代码以及模板的缩略图等。
	 * 
	 * @param siteTemplate
	 *            模板站点信息
	 */
	private void createSiteDescriptor(File templateDirectory, SiteTemplate siteTemplate) throws Exception {
		// A fresh ID replaces any ID siteTemplate already carried. Path and directory name are
		// taken from the directory that was actually created.
		siteTemplate.setId(TemplateUtil.createTemplateID());
		// 设置模板目录路径
		siteTemplate.setTemplateDirectoryAbsolutePath(templateDirectory.getAbsolutePath());
		// 设置目录名称
		siteTemplate.setDirName(templateDirectory.getName());

		// 创建作者信息
		Author author = new Author();
		//添加一个作者信息
		author.setName(getMessage("add.site.descriptor.author.name"));
		author.setUrl(getMessage("add.site.descriptor.author.url"));
		author.setWangwang(getMessage("add.site.descriptor.author.wangwang"));
		siteTemplate.setAuthor(author);
		//获取缩略图的路径
		String thumbnail = siteTemplate.getThumbnail();

		//校验缩略图是否有效
		File thumbnailFile = new File(templateDirectory, thumbnail);
		// The validator gets the template directory and the template name through the context map,
		// then checks the thumbnail path resolved against the template directory.
		ThumbnailValidator thumbnailValidator = ThumbnailValidator.TEMPLATE;
		Map<String, Object> context = Maps.newHashMap();
		thumbnailValidator.setSourceFile(templateDirectory, context);
		thumbnailValidator.setSourceLabel(siteTemplate.getName(), context);
		ValidationResults<String> validationResults = thumbnailValidator.validate(thumbnailFile, context);
		// On an invalid thumbnail the bundled default image is copied, and the path becomes
		// assets/images/default-thumbnail.png. The path is switched even if the copy fails,
		// because copyDefaultThumbnailImage only logs its errors.
		if (!validationResults.isValid()) {
			//拷贝一份默认图片过去
			StringBuilder relativePathBuilder = new StringBuilder();
			String relativePath = relativePathBuilder.append("assets").append("/").append("images").append("/").toString();
			File imagesDirectory = new File(templateDirectory, relativePath);
			copyDefaultThumbnailImage(imagesDirectory);
			thumbnail = relativePath.concat(DEFAULT_THUMBNAIL_IMAGE_FILE_NAME);
		}
		//创建主题对象
		Themes themes = createThemes(thumbnail);
		// The final path, whether the original or the default, goes to the default theme, the
		// template and each page, so all of them carry the same thumbnail.
		siteTemplate.setThemes(themes);
		//更新缩略图地址
		siteTemplate.setThumbnail(thumbnail);
		// getPages must already be set, which createPageFiles does; without it this line would
		// throw NullPointerException.
		List<Page> pages = siteTemplate.getPages().getPage();
		for (Page page : pages) {
			page.setThumbnail(thumbnail);
		}
		// 设置最近一次更改描述
		siteTemplate.setChangeNotes(getMessage("add.site.descriptor.chage.notes"));
		//设置模板引擎
		siteTemplate.setLanguage(EngineLanguage.PHP.name());
		// 写模板的描述模板文件信息的站点文件
		File siteDescriptor = new File(templateDirectory, "site.xml");
		// 写入文件
		TemplateUtil.writeSite(siteTemplate, siteDescriptor);
	}

	/**
	 * 创建公共信息
	 * 
	 * @return
	 */
	private Global createGlobal() {
		// Returns an empty Global; createPageFiles then fills in the header and footer file names.
		Global global = new Global();
		return global;
	}

	/**
	 * 创建模板的主题信息
	 * 
	 * @param thumbnailPath
	 *            主题缩略图路径
	 * @return
	 */
	private Themes createThemes(String thumbnailPath) {
		// Exactly one theme, with name and ID default, is created and marked as the default. Its
		// CSS path matches the extra.css file that createAssetsDirectory makes.
		Themes themes = new Themes();
		//默认主题是default
		themes.setDefault("default");
		Theme theme = new Theme();
		//主题css路径
		theme.setCss("assets/stylesheets/default/extra.css");
		//主题名字
		theme.setName("default");
		//主题ID
		theme.setThemeID("default");
		//主题缩略图
		theme.setThumbnail(thumbnailPath);
		themes.getTheme().add(theme);
		return themes;
	}

	/**
	 * 创建页面配置对象
	 * 
	 * @return
	 */

	private Pages createPages() {
		// Holds only the index page entry, whose name and description come from messages.
		Pages pages = new Pages();
		Page page = createIndexPage();
		pages.getPage().add(page);
		return pages;
	}

	private Page createIndexPage() {
		Page page = new Page();
		page.setFile("index.json");
		page.setDescription(this.getMessage("add.index.page.desc"));
		page.setType(PageType.INDEX);
		page.setName(this.getMessage("index.page.name"));
		return page;
	}

	/**
	 * 创建默认扩展主题的CSS样式文件
	 * 
	 * @param templateStyleSheetDirectory
	 */
	private void createDefaultThemeExtraCssFile(File templateStyleSheetDirectory) throws IllegalArgumentException {
		// 创建default目录
		File defaultThemeDirectory = new File(templateStyleSheetDirectory, "default");
		// The directory is assets/stylesheets/default, the path that createThemes points the
		// default theme's CSS at.
		mkdir(defaultThemeDirectory);
		// 创建extra.css文件
		File defaultThemeExtraFile = new File(defaultThemeDirectory, "extra.css");
		newFile(defaultThemeExtraFile);
	}

	/**
	 * An existing file is left untouched. If createNewFile returns false or throws, any exception
	 * is logged and an IllegalArgumentException carrying the file path is thrown.
	 */
	private void createNewFile(File file) throws IllegalArgumentException {
		if (file.exists()) {
			return;
		}
		boolean success = false;
		try {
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

	private void newFile(File file) throws IllegalArgumentException {
		// isDirectory is true only for an existing directory, so a path that does not exist yet is
		// always created as an empty file, not as a directory.
		if (file.isDirectory()) {
			// 创建目录
			mkdir(file);
		} else {
			// 创建新文件
			createNewFile(file);
		}

	}

	/**
	 * Resolves the key through the shared CallerClassMessage and passes the arguments through
	 * unchanged.
	 */
	protected String getMessage(String messageKey, Object... arguments) {
		return defaultMessage.getMessage(messageKey, arguments);
	}

	/**
	 * 在模板目录下创建资源文件目录assets，该目录包含以下目录：
	 * <p>
	 * images：存放模板所使用的图片文件目录
	 * </p>
	 * <p>
	 * stylesheets：按主题的不同，存放模板所使用的CSS文件目录
	 * </p>
	 * 
	 * @param templateDirectory
	 *            模板存储目录
	 */
	private void createAssetsDirectory(File templateDirectory) throws IllegalArgumentException {
		// 创建根assets目录
		File assetsDirectory = new File(templateDirectory, "assets");
		// Each level is made by its own mkdir call, so an existing level is only logged and a
		// failure at any level throws IllegalArgumentException.
		mkdir(assetsDirectory);
		// 创建根images目录
		File imagesDirectory = new File(assetsDirectory, "images");
		mkdir(imagesDirectory);
		// 创建stylesheets目录
		File styleSheetsDirectory = new File(assetsDirectory, "stylesheets");
		mkdir(styleSheetsDirectory);
		// 创建default扩展CSS的文件extra.css
		createDefaultThemeExtraCssFile(styleSheetsDirectory);
	}

	/**
	 * 拷贝默认缩略图片资源文件到指定的目录
	 * 
	 * @param imagesDirectory
	 *            图片目录
	 */
	private void copyDefaultThumbnailImage(File imagesDirectory) {
		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		// Any exception while opening the resource or copying is logged and swallowed. The fixed
		// target name means an existing default-thumbnail.png is overwritten. Both streams are
		// closed quietly in finally, the output stream first.
		URL defaultThumbnailImageResource = ClassLoaderUtil.getResource(DEFAULT_THUMBNAIL_IMAGE_RESOURCE_PATH);
		try {
			// 获取图文件输入流
			inputStream = defaultThumbnailImageResource.openStream();
			//拷贝图片数据
			outputStream = new FileOutputStream(new File(imagesDirectory, DEFAULT_THUMBNAIL_IMAGE_FILE_NAME));
			IOUtils.copy(inputStream, outputStream);
		} catch (Exception e) {
			String message = getMessage("copy.default.thumbnail.image.failed", DEFAULT_THUMBNAIL_IMAGE_RESOURCE_PATH);
			if (logger.isErrorEnabled()) {
				logger.error(message, e);
			}
		} finally {
			IOUtils.closeQuietly(outputStream);
			IOUtils.closeQuietly(inputStream);
		}
	}

	/**
	 * An existing path, even a regular file, counts as done and is only logged. Otherwise mkdirs
	 * creates the directory and any missing parents, and a false result or a SecurityException
	 * both end in IllegalArgumentException naming the path.
	 */
	private void mkdir(File directory) throws IllegalArgumentException {
		String directoryPath = directory.getAbsolutePath();
		if (directory.exists()) {
			// 目录已存在直接什么操作都不进行
			if (logger.isInfoEnabled()) {
				String message = getMessage("dir.existed", directoryPath);
				logger.info(message);
			}
			return;
		}
		boolean success = false;
		try {
			success = directory.mkdirs();
		} catch (java.lang.SecurityException e) {
			success = false;
		}
		if (success) {
			// 记录日志
			if (logger.isInfoEnabled()) {
				String message = getMessage("dir.create.success", directoryPath);
				logger.info(message);
			}
			return;
		}
		String message = getMessage("dir.create.failed", directoryPath);
		throw new IllegalArgumentException(message);
	}

	// 模板最近修改日期比较
	private static class TemplateLastModifiedComparator implements Comparator<Template> {

		/**
		 * Comparing o2 to o1 reverses natural order, so sorting puts the latest lastModifiedDate
		 * first. This single shared instance serves both sorting methods.
		 */
		public static final TemplateLastModifiedComparator INSTANCE = new TemplateLastModifiedComparator();

		@Override
		public int compare(Template o1, Template o2) {
			return o2.getLastModifiedDate().compareTo(o1.getLastModifiedDate());
		}

	}

	/**
	 * <p>
	 * 获取模板对象列表，列表长度由<tt>templateNumber</tt>参数决定。
	 * </p>
	 * 
	 * @param htdocsDirectory
	 *            用户设置的模板文件夹根目录
	 * @param templateNumber
	 *            所要返回的模板列表长度
	 * @return 模板列表
	 * @throws NullPointerException
	 * @throws IllegalStateException
	 */
	@Nonnull
	@ReadOnly
	public List<Template> getTemplatesList(File htdocsDirectory, int templateNumber)
			throws NullPointerException, IllegalStateException {
		// Same as the paged method starting at index 0, so it returns at most templateNumber of
		// the newest templates.
		return getTemplatesList(htdocsDirectory, 0, templateNumber);
	}

	/**
	 * <p>
	 * 获取模板对象列表
	 * </p> .
	 * 
	 * @return {@link Template}列表, 如果用户指定的htdocs目录不存在或者有效的模板对象列表，则返回空列表
	 * @throws NullPointerException
	 * @throws IllegalStateException
	 */
	@Nonnull
	@ReadOnly
	public List<Template> getTemplatesList() throws NullPointerException, IllegalStateException {
		// Uses the per-thread cached map when it is present and non-empty, so repeated calls in
		// one thread do not rescan the disk.
		Map<String, Template> templatesMap = syncAllTemplates();
		List<Template> templatesList = Lists.newLinkedList();
		templatesList.addAll(templatesMap.values());
		//根据最近修改时间将模板排序
		Collections.sort(templatesList, TemplateLastModifiedComparator.INSTANCE);
		return templatesList;
	}

	/**
	 * <p>
	 * 获取模板对象列表，列表长度由<tt>templateNumber</tt>参数决定。
	 * </p>
	 * 
	 * @param htdocsDirectory
	 *            用户设置的模板文件夹根目录
	 * @param offset
	 *            偏移量
	 * @param templateNumber
	 *            所要返回的模板列表长度
	 * @return 模板列表
	 * @throws NullPointerException
	 * @throws IllegalStateException
	 */
	@Nonnull
	@ReadOnly
	public List<Template> getTemplatesList(File htdocsDirectory, int offset, int templateNumber)
			throws NullPointerException, IllegalStateException {
		// With 5 templates, offset 2 and templateNumber 10, toIndex 12 is capped at 5 and indexes
		// 2 to 4 are returned. With offset 5, or with no templates at all (maxIndex -1), the empty
		// list comes back before any sorting.
		Map<String, Template> templatesMap = syncAllTemplates();
		//计算列表长度，列表开始索引为offset
		int size = templatesMap.size();
		//计算最大索引
		int maxIndex = size - 1;
		// 计算索引位置(不包含)，实际信息截止索引为toIndex-1，
		// 使得 toIndex - offset = templateNumber
		// offset + templateNumber == toIndex
		int toIndex = offset + templateNumber;
		if (offset > maxIndex) {
			return Collections.emptyList();
		}
		toIndex = size > toIndex ? toIndex : size;
		List<Template> templatesList = Lists.newLinkedList();
		templatesList.addAll(templatesMap.values());
		//根据最近修改时间将模板排序
		Collections.sort(templatesList, TemplateLastModifiedComparator.INSTANCE);
		// subList returns a view of the freshly built linked list, not of the cached map, so
		// changes to it leave the cache alone.
		return templatesList.subList(offset, toIndex);
	}

	/**
	 * Only the template-to-shop link is removed; template files and layouts stay.
	 */
	public boolean removeTemplateByID(String templateID) {
		// 删除该模板对应的模板店铺信息对象
		return siteTemplateShopManager.removeSiteTemplateShopByTemplateID(templateID);
	}

	/**
	 * 根据模板ID从数据库中删除模板所关联的模板店铺对象，并删除模板目录对应的布局。
	 * 
	 * @return 返回<tt>true</tt>表明模板删除成功，否则表明模板（对象）不存在或者删除失败
	 */
	protected boolean removeTemplate(Template template) {
		boolean success = false;
		if (template != null) {
			final String templateID = template.getId();
			final String templateDirectoryName = template.getDirectoryName();
			// 删除该模板对应的模板店铺信息对象
			if (siteTemplateShopManager.removeSiteTemplateShopByTemplateID(templateID)) {
				// Layouts are looked up by directory name, not ID, and are removed only after the
				// shop link was deleted. If that deletion fails, false is returned and the layouts
				// remain.
				List<Layout> layouts = layoutManager.getLayout(templateDirectoryName);
				for (Layout layout : layouts) {
					layoutManager.removeLayout(layout);
				}
				return true;
			}
		}
		return success;
	}

	/**
	 * 同步模板数据。在同步模板对象数据时，会为新创建的模板对象添加模板店铺对象，并删除那些无对应模板目录的模板店铺对象。
	 * 
	 * @return 模板ID到模板对象的映射，同步失败时可能为空
	 */
	@Nonnull
	public Map<String, Template> syncAllTemplates() {
		//在线程上下文中找到模板对象Map
		Map<String, Template> templatesMap = (Map<String, Template>) threadLocalContext.get(templatesMapContextName);
		//如果上下文环境没有模板缓存数据
		if (MapUtils.isEmpty(templatesMap)) {
			templatesMap = Collections.emptyMap();
			try {
				List<File> templateDirectoriesList = FileSystemUtil.findTemplateDirectoriesList(htdocsDirectory);
				// Sized for one entry per directory found.
				templatesMap = Maps.newHashMapWithExpectedSize(templateDirectoriesList.size());
				for (File templateDirectory : templateDirectoriesList) {
					// 同步模板数据
					Template template = syncTemplate(templateDirectory);
					if (template != null) {
						// 更新到缓存中
						templatesMap.put(template.getId(), template);
					}
				}
				// 获取与模板对应的shop对象
				List<SiteTemplateShopDO> siteTemplateShopsList = siteTemplateShopManager.queryAllSiteTemplateShopsList();
				// 如果数据库中存在模板shop数据
				if (!siteTemplateShopsList.isEmpty()) {
					// 删除存在于数据库但是不存在于内存缓存的模板shop数据
					for (SiteTemplateShopDO siteTemplateShop : siteTemplateShopsList) {
						String templateID = siteTemplateShop.getSiteTemplateId();
						// 内存中存在对应的模板对象数据
						if (templatesMap.containsKey(templateID)) {
							continue;
						}
						// Any database link whose template ID was not loaded in this pass is
						// removed, including links of templates whose site.xml failed to parse
						// this time.
						removeTemplateByID(templateID);
					}
				}
				// Only a scan that finished without exception is stored. If something throws, the
				// error is logged and the map built so far, possibly partial, is returned without
				// being cached.
				threadLocalContext.set(templatesMapContextName, templatesMap);
			} catch (Exception e) {
				if (logger.isErrorEnabled()) {
					logger.error(e.getMessage(), e);
				}
			}
		}
		return templatesMap;
	}

	/**
	 * 同步模板目录数据
	 * 
	 * @param templateDirectory
	 */
	public Template syncTemplate(File templateDirectory) {
		final String path = templateDirectory.getAbsolutePath();
		Template template = null;
		try {
			//找到模板描述文件
			File siteDescriptor = FileSystemUtil.siteDescriptor(path);
			//从模板描述文件中找到模板对象
			SiteTemplate siteTemplate = TemplateUtil.parseSite(siteDescriptor);
			// The creation date comes from site.xml's modification time, and the modification date
			// comes from the directory's.
			siteTemplate.setGmtCreateDate(new Date(siteDescriptor.lastModified()));
			siteTemplate.setGmtModifyDate(new Date(templateDirectory.lastModified()));
			//设置绝对路径
			siteTemplate.setTemplateDirectoryAbsolutePath(path);
			//设置目录名称
			siteTemplate.setDirName(templateDirectory.getName());
			String id = siteTemplate.getId();
			// 找到新站点模板对象对应的模板店铺对象
			SiteTemplateShopDO siteTemplateShop = siteTemplateShopManager.findSiteTemplateShopByTemplateID(id);
			// 创建新的sitetemplate和shop的对应关系。
			if (siteTemplateShop == null) {
				//创建一个对应关系，关联的店铺ID固定为1
				siteTemplateShop = new SiteTemplateShopDO();
				siteTemplateShop.setSiteTemplateId(id);
				// A template with no link gets one to shop ID 1, saved right away, so asTemplate
				// below always has a shop ID to look up.
				siteTemplateShop.setShopId(1L);
				//向数据库更新
				siteTemplateShopManager.updateSiteTemplateShopDO(siteTemplateShop);
			}
			//拆分模板目录下的模块
			this.split(templateDirectory);
			// 同步模板目录的模块信息
			moduleManager.syncAllModules(siteTemplate, templateDirectory);
			// 创建模板对象
			template = asTemplate(templateDirectory, siteTemplate, siteTemplateShop.getShopId());
		} catch (Exception e) {
			//站点解析错误
			final String message = defaultMessage.getMessage("site.descriptor.parse.error", new Object[] { path });
			if (this.logger.isErrorEnabled()) {
				//记录错误日志
				logger.error(message, e);
			}
		}
		return template;
	}

	protected Template asTemplate(File templateDirectory, SiteTemplate siteTemplate, final Long shopID) {

		String id = siteTemplate.getId();
		// 适用站点
		String applySites = siteTemplate.getApplySites();
		Template template = new Template();
		// 获取店铺
		ShopDTO shop = shopDAO.findById(shopID);
		//店铺名称
		String shopType = shop.getShopName();
		// 获取最后修改日期
		String lastModifiedDate = format(new Date(templateDirectory.lastModified()));
		// 模板ID
		template.setId(id);
		// 店铺ID
		template.setShopID(shopID);
		// 店铺名称
		template.setShopType(shopType);
		//模板名称
		template.setName(siteTemplate.getName());
		// 模板引擎
		template.setLanguage(siteTemplate.getLanguage());
		// 模板目录
		template.setPath(siteTemplate.getTemplateDirectoryAbsolutePath());
		//模板缩略图地址
		template.setThumbnail(siteTemplate.getThumbnail());
		// 版本
		template.setVersion(siteTemplate.getVersion());
		//目录名字
		template.setDirectoryName(siteTemplate.getDirName());
		// 更改历史
		template.setChangeNotes(siteTemplate.getChangeNotes().toString());
		// 详细描述
		template.setDescription(siteTemplate.getDescription());
		template.setLastModifiedDate(lastModifiedDate);
		template.setSiteTemplate(siteTemplate);
		// 适用站点
		template.setApplySites(ApplySites.toDisplay(applySites));
		return template;
	}

	@Nonnull
	public String getTemplateExtraCssURI(SiteTemplate siteTemplate, String themeName) {
		// Example: directory name shop1 and theme default give /resource/extra/css/shop1/default.
		StringBuilder templateExtraCssURIBuilder = new StringBuilder("/resource/extra/css/");
		String templateDirectoryName = siteTemplate.getDirName();
		//路径是 /resource/extra/css/模板目录名称/主题名称
		templateExtraCssURIBuilder.append(templateDirectoryName).append("/").append(themeName);
		return templateExtraCssURIBuilder.toString();
	}

	/**
	 * 拆分模板目录下可拆分的模块。
	 * 
	 * @param templateDirectory
	 */
	public void split(File templateDirectory) {
		//获取模块目录
		File modules = FileSystemUtil.modules(templateDirectory.getAbsolutePath());
		// A template without a modules directory is skipped silently.
		if (modules.exists()) {
			//获取该目录的模块ID集合
			String[] moduleIDs = modules.list();
			// Each entry is tried on its own; a failure is logged with the module path and the
			// loop moves on to the next entry.
			for (String moduleID : moduleIDs) {
				String path = FileSystemUtil.module(templateDirectory.getAbsolutePath(), moduleID).getAbsolutePath();
				try {
					//判断模块是否可拆分
					boolean isSplitable = moduleManager.checkModuleCommon(templateDirectory, moduleID);
					if (isSplitable) {
						//拆分模块
						moduleManager.split(templateDirectory, moduleID);
					}
				} catch (Exception e) {
					final String message = defaultMessage.getMessage("modulePhp.split.error", new Object[] { path });
					if (this.logger.isErrorEnabled()) {
						this.logger.error(message, e);
					}
				}
			}
		}
	}

	public boolean syncSystemModulesHtmlContent(SiteTemplate siteTemplate) {
		boolean success = false;
		// 根据站点描述模板对象获取模板上传作者:
		String applyUser = TemplateUtil.getApplyUser(siteTemplate);
		int applySite = TemplateUtil.getApplySite(siteTemplate);
		try {
			//先清空用户系统模块元数据目录,再同步
			if (ModuleUtil.cleanUserSystemModulesMetaDirectory(applyUser)) {
				systemModuleSynchronizator.synchronize(applySite, applyUser, true);
				success = true;
			}
		} catch (Exception e) {
			success = false;
			//同步模板系统模块HTML内容失败
			String message = getMessage("sync.template.system.module.html.content.failed", siteTemplate.getId(),
					siteTemplate.getTemplateDirectoryAbsolutePath(), applyUser);
			if (logger.isErrorEnabled()) {
				logger.error(message, e);
			}
		}
		return success;
	}

	public boolean syncItemsData(SiteTemplate siteTemplate) {
		// The category refresh runs first, and its boolean result does not affect what this method
		// returns.
		this.syncShopCategoriesData(siteTemplate);
		boolean success = false;
		try {
			//获取模板对应的店铺
			ShopDTO shop = super.getShopByTemplateID(siteTemplate.getId());
			Long ownerID = shop.getUserId();
			//获取模板的上传作者
			String applyUser = TemplateUtil.getApplyUser(siteTemplate);
			//清空店铺原先的商品数据
			itemDAO.removeSyncItems(ownerID);
			//获取上传作者下属于ownerID的商品列表
			List<ItemDTO> openItemsList = ItemUtil.getSDKUserItemsList(applyUser, ownerID);
			//保存商品数据到数据库
			for (ItemDTO item : openItemsList) {
				itemDAO.saveOrUpdate(item);
			}
			success = true;
		} catch (Exception e) {
			success = false;
			//同步模板对应店铺的商品数据失败
			String message = getMessage("sync.template.items.data.failed", siteTemplate.getId(),
					siteTemplate.getTemplateDirectoryAbsolutePath(), TemplateUtil.getApplyUser(siteTemplate));
			if (logger.isErrorEnabled()) {
				logger.error(message, e);
			}
		}
		return success;
	}

	public boolean syncShopCategoriesData(SiteTemplate siteTemplate) {
		//获取模板的上传作者
		String applyUser = TemplateUtil.getApplyUser(siteTemplate);
		boolean success = false;
		try {
			//获取模板对应的店铺
			ShopDTO shop = super.getShopByTemplateID(siteTemplate.getId());
			Long userId = shop.getUserId();
			// Same order as for items: the owner's synced product groups are removed first, so a
			// later failure leaves them removed and the method returns false.
			productGroupDAO.removeSyncProductGroup(userId);
			List<ProductGroupDTO> productGroupDTOList = CategoryUtil.getSDKUserShopCategoriesList(applyUser, userId);
			for (ProductGroupDTO productGroupDTO : productGroupDTOList) {
				productGroupDAO.saveOrUpdateProductGroup(productGroupDTO);
			}
			success = true;
		} catch (Exception e) {
			success = false;
			String message = getMessage("sync.template.shop.categories.data.failed", siteTemplate.getId(),
					siteTemplate.getTemplateDirectoryAbsolutePath(), TemplateUtil.getApplyUser(siteTemplate));
			if (logger.isErrorEnabled()) {
				logger.error(message, e);
			}
		}
		return success;
	}


}
