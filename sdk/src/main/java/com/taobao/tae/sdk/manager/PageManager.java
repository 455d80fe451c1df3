/*
 * Keeps a site template's pages in step across three places: the JSON page files on disk, the
 * site.xml descriptor that lists them, and the database rows for each page's layouts, layout
 * columns and module instances. Creating a page writes its JSON, builds its layouts through
 * LayoutManager and then registers it in site.xml; removing one backs the file up, deletes it,
 * drops its layouts and unregisters it. getPageLayoutData joins the header, body and footer pages
 * into one PageLayoutData for editing, and updatePageLayoutData takes that structure back: it
 * validates it, deletes rows nothing refers to any more, then rewrites the three page files and
 * their rows. Module ID sets gathered from page files feed ModuleRenderManager for combined CSS,
 * less and JavaScript URLs, and locate module.xml descriptors.
 */
package com.taobao.tae.sdk.manager;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.taobao.commons.annotation.ReadOnly;
import com.taobao.commons.lang.ClassLoaderUtil;
import com.taobao.commons.util.message.CallerClassMessage;
import com.taobao.commons.validator.ValidationResults;
import com.taobao.commons.validator.Validators;
import com.taobao.tae.sdk.api.enums.ApplySites;
import com.taobao.tae.sdk.api.enums.LayoutType;
import com.taobao.tae.sdk.api.enums.ModuleType;
import com.taobao.tae.sdk.api.json.LayoutData;
import com.taobao.tae.sdk.api.json.ModuleLayout;
import com.taobao.tae.sdk.api.json.ModuleLayoutArea;
import com.taobao.tae.sdk.api.json.Page;
import com.taobao.tae.sdk.api.json.PageLayoutData;
import com.taobao.tae.sdk.api.json.module.SystemModule;
import com.taobao.tae.sdk.api.model.DesignPageType;
import com.taobao.tae.sdk.api.model.ModuleTemplate;
import com.taobao.tae.sdk.api.model.PageType;
import com.taobao.tae.sdk.api.model.Pages;
import com.taobao.tae.sdk.api.model.SiteTemplate;
import com.taobao.tae.sdk.api.util.FileSystemUtil;
import com.taobao.tae.sdk.api.util.JacksonUtil;
import com.taobao.tae.sdk.api.util.ModuleUtil;
import com.taobao.tae.sdk.api.util.PageUtil;
import com.taobao.tae.sdk.api.util.SystemModuleCache;
import com.taobao.tae.sdk.api.util.SystemModuleSynchronizator;
import com.taobao.tae.sdk.api.util.TemplateUtil;
import com.taobao.tae.sdk.api.validator.FooterRuleValidator;
import com.taobao.tae.sdk.api.validator.HeaderRuleValidator;
import com.taobao.tae.sdk.api.validator.PageRuleValidator;
import com.taobao.tae.sdk.api.validator.ValidatorUtil;
import com.taobao.tae.sdk.dao.LayoutColumnDAO;
import com.taobao.tae.sdk.dao.LayoutDAO;
import com.taobao.tae.sdk.dao.ModuleDAO;
import com.taobao.tae.sdk.dao.SystemModuleDAO;
import com.taobao.tae.sdk.model.Layout;
import com.taobao.tae.sdk.model.LayoutColumn;
import com.taobao.tae.sdk.model.Module;
import com.taobao.tae.sdk.model.SystemModuleDO;
import com.taobao.tae.sdk.util.SDKFileSystemUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.xml.bind.JAXBException;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 界面管理器
 */
@Service("pageManager")
public class PageManager extends BaseManager {

	@Autowired
	private LayoutManager layoutManager;

	@Autowired
	private ModuleManager moduleManager;

	@Autowired
	private ModuleDAO moduleDAO;

	@Autowired
	private LayoutDAO layoutDAO;

	@Autowired
	private LayoutColumnDAO layoutColumnDAO;

	@Autowired
	private SystemModuleDAO systemModuleDAO;

	@Autowired
	private ModuleRenderManager moduleRenderManager;

	protected final File htdocsDirectory = SDKFileSystemUtil.htdocs();

	/**
	 * Formats the log messages in this class from message keys such as "page.create.success", with
	 * the listed arguments filled in.
	 */
	private final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;

	private final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * The three rule validators are held as their INSTANCE values; updatePageLayoutData passes
	 * each call's apply site and page type to them through a fresh context map rather than through
	 * fields here.
	 */
	private final PageRuleValidator pageRuleValidator = PageRuleValidator.INSTANCE;

	private final HeaderRuleValidator headerRuleValidator = HeaderRuleValidator.INSTANCE;

	private final FooterRuleValidator footerRuleValidator = FooterRuleValidator.INSTANCE;

	/**
	 * 增加新界面
	 * 
	 * @param jsonPage
	 *            {@link Page}
	 * @param page
	 *            {@link com.taobao.tae.sdk.api.model.Page}
	 * @return 是否创建成功
	 * @throws Exception
	 */
	public boolean createPage(Page jsonPage, com.taobao.tae.sdk.api.model.Page page) throws Exception {
		boolean success = false;
		String pageFileName = page.getFile();
		SiteTemplate siteTemplate = page.getSiteTemplate();
		String templateDirectoryAbsolutePath = siteTemplate.getTemplateDirectoryAbsolutePath();
		File siteDescriptor = new File(templateDirectoryAbsolutePath, "site.xml");
		File pageFile = new File(templateDirectoryAbsolutePath, pageFileName);
		String templateDirectoryName = siteTemplate.getDirName();
		// The JSON page carries its template directory name and file name because createLayouts,
		// reached through newPage, keys every layout row by these two values.
		jsonPage.setTemplateDirectoryName(templateDirectoryName);
		jsonPage.setName(pageFileName);
		// 将页面添加到模板缓存内，并判断是否已经存在 
		List<com.taobao.tae.sdk.api.model.Page> pagesList = siteTemplate.getPages().getPage();
		// Any existing entry whose file name matches ignoring case is dropped first, so creating
		// "List.json" over "list.json" replaces the entry instead of listing the page twice.
		Iterator<com.taobao.tae.sdk.api.model.Page> pageIterator = pagesList.iterator();
		while (pageIterator.hasNext()) {
			com.taobao.tae.sdk.api.model.Page page_ = pageIterator.next();
			String pageFileName_ = page_.getFile();
			if (pageFileName.equalsIgnoreCase(pageFileName_)) {
				pageIterator.remove();
			}
		}
		// The new page goes to the end of the cached list, and this happens before newPage runs,
		// so the in-memory SiteTemplate holds the entry even when creation fails and site.xml is
		// not rewritten.
		pagesList.add(page);

		String message = null;
		if (newPage(jsonPage, pageFile)) {
			// site.xml is written only after the page file and its layouts were created, so the
			// descriptor never lists a page whose file write failed.
			TemplateUtil.writeSite(siteTemplate, siteDescriptor);
			// 创建成功
			message = defaultMessage.getMessage("page.create.success",
					new Object[] { pageFile });
			if (logger.isInfoEnabled()) {
				logger.info(message);
			}
			success = true;
		} else {
			// 创建并失败
			message = defaultMessage.getMessage("page.create.failed",
					new Object[] { pageFile });
			if (logger.isErrorEnabled()) {
				logger.error(message);
			}
			success = false;
		}

		return success;
	}

	/**
	 * 创建站点中的页面 from the default JSON page
	 * 
	 * @return 站点中的页面, or null when the site has no page rule for the type; its layouts are made
	 *         when the page is first read, since the template's site descriptor comes after its pages
	 */
	public com.taobao.tae.sdk.api.model.Page createPage(File pageFile, DesignPageType designPageType,
			SiteTemplate siteTemplate) throws IOException {
		// The design page type is stored as a string and parsed as an integer, so a non-numeric
		// type throws NumberFormatException before anything is written.
		PageType pageType = PageType.fromValue(Integer.parseInt(designPageType.getType()));
		String applySite = ApplySites.format(siteTemplate.getApplySites());
		// Without a page rule for this apply site and page type, the method returns null and
		// leaves no file on disk.
		if (designRuleContainer.getPageRule(applySite, pageType.getID()) == null) {
			return null;
		}
		com.taobao.tae.sdk.api.model.Page page = new com.taobao.tae.sdk.api.model.Page();
		page.setFile(pageFile.getName());
		page.setName(pageType.getLabel());
		page.setType(pageType);
		page.setThumbnail(siteTemplate.getThumbnail());
		page.setSiteTemplate(siteTemplate);
		// the default JSON page, as a new template's pages get it, titled after the page type
		String content = IOUtils.toString(ClassLoaderUtil.getResource("/META-INF/json-page-templates/default.json"), SystemUtils.FILE_ENCODING);
		FileUtils.write(pageFile, String.format(content, pageType.getLabel()), SystemUtils.FILE_ENCODING);
		return page;
	}

	/**
	 * 新建页面
	 * 
	 * @param page
	 *            {@link Page}
	 * @param pageFile
	 *            页面文件
	 * @return 是否新建成功
	 */
	public boolean newPage(Page page, File pageFile) {
		// The JSON is built before the try block, so only the file write and layout creation are
		// turned into a false result.
		String pageContent = JacksonUtil.toJSON(page);
		try {
			// This overload writes with the platform's default charset, unlike
			// updateLayoutDataList, which passes SystemUtils.FILE_ENCODING explicitly.
			FileUtils.write(pageFile, pageContent);
			// 创建页面的布局
			createLayouts(page);

			// Success means both the file write and every layout creation completed; if
			// createLayouts throws, the file is already on disk, the error is logged and false
			// comes back.
			return true;
		} catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error(e.getMessage(), e);
			}
			return false;
		}
	}

	/**
	 * 获取布局列表
	 * 
	 * @param pageFile
	 *            页面文件
	 * @return 布局列表
	 * @throws Exception
	 */
	@ReadOnly
	public List<Layout> getLayouts(File pageFile) throws Exception {
		// The template directory is found from the page file's location, and its name plus the
		// file name are set on the parsed page because getLayouts(Page) looks layouts up by
		// exactly these two keys.
		File templateDirectory = FileSystemUtil.findTemplateDirectory(pageFile);
		String templateDirectoryName = templateDirectory.getName();
		Page page = PageUtil.parseJSONPage(pageFile);
		String pageFileName = pageFile.getName();
		page.setName(pageFileName);
		page.setTemplateDirectoryName(templateDirectoryName);
		return getLayouts(page);
	}

	/**
	 * 获取系统模块列表
	 * 
	 * @param pageFiles
	 *            页面文件列表
	 * @return 系统模块列表
	 */
	public List<SystemModuleDO> getSystemModulesList(File... pageFiles) {
		// Only IDs that ModuleUtil counts as system modules are kept, and the DAO matches them
		// against its CSS selector names to return the stored rows.
		Set<String> moduleIDsSet = getModuleIDsSet(ModuleType.SYSTEM, pageFiles);
		return systemModuleDAO.findMoudlesListByCssSelectorNames(moduleIDsSet);
	}

	/**
	 * 获取模块所有Css合并的URL
	 * 
	 * @param templateDirectory
	 *            模板文件夹
	 * @param pageFiles
	 *            页面文件列表
	 * @return null 或 Css URL
	 */
	@Nullable
	public String getModuleCombinedCssResourcesURL(File templateDirectory, String themeName,
			File... pageFiles) {
		// Unlike the typed overload, this gathers IDs of every module type via ModuleUtil, and
		// only the template directory's name, not its path, goes to the render manager.
		Set<String> moduleIDsSet = getModuleIDsSet(pageFiles);
		String templateDirectoryName = templateDirectory.getName();
		return moduleRenderManager.getCombinedModuleCssResourcesURL(templateDirectoryName,
				themeName, moduleIDsSet);
	}

	/**
	 * 获取模块所有less合并的URL
	 * 
	 * @param templateDirectory
	 *            模板文件夹
	 * @param pageFiles
	 *            页面文件列表
	 * @return null 或 less URL
	 */
	public String getModuleCombinedLessResourcesURL(File templateDirectory, String themeName,
			File... pageFiles) {
		Set<String> moduleIDsSet = getModuleIDsSet(pageFiles);
		String templateDirectoryName = templateDirectory.getName();
		return moduleRenderManager.getCombinedModuleLessResourcesURL(templateDirectoryName,
				themeName, moduleIDsSet);
	}

	/**
	 * 获取模块所有JavaScript合并的URL
	 * 
	 * @param templateDirectory
	 *            模板文件夹
	 * @param pageFiles
	 *            页面文件
	 * @return JavaScript URL
	 */
	public String getLocalModulesCombinedSecureJsURL(File templateDirectory,
			File... pageFiles) {
		Set<String> moduleIDsSet = getModuleIDsSet(pageFiles);
		// Here the directory itself, not its name, is handed over, together with a true flag, and
		// the URL covers the modules found in all given pages.
		return moduleRenderManager.getLocalModulesCombinedJsURL(
				templateDirectory, moduleIDsSet, true);
	}

	/**
	 * 获取模块的模板列表
	 * 
	 * @param templateDirectory
	 *            模板
	 * @param pageFiles
	 *            页面
	 * @return {@link ModuleTemplate} 列表
	 * @throws JAXBException 
	 * @throws IOException 
	 */
	public List<ModuleTemplate> getLocalModuleTemplatesList(File templateDirectory,
			File... pageFiles) throws IOException, JAXBException {
		Set<String> moduleIDsSet = getModuleIDsSet(ModuleType.LOCAL,
				pageFiles);
		// Returning early avoids any descriptor parsing when the pages use no local modules.
		if (moduleIDsSet.isEmpty()) {
			return Collections.emptyList();
		}
		return getModuleTemplatesList(templateDirectory, moduleIDsSet);
	}

	/**
	 * 获取模块{@link ModuleTemplate} 列表
	 * 
	 * @param templateDirectory
	 *            模板文件夹
	 * @param moduleIDsSet
	 *            模块的id set
	 * @return {@link ModuleTemplate} 列表
	 * @throws IOException
	 * @throws JAXBException 
	 */
	protected List<ModuleTemplate> getModuleTemplatesList(
			File templateDirectory, Set<String> moduleIDsSet)
			throws IOException, JAXBException {
		if (CollectionUtils.isEmpty(moduleIDsSet)) {
			return Collections.emptyList();
		}
		List<ModuleTemplate> moduleTemplatesList = Lists
				.newArrayListWithCapacity(moduleIDsSet.size());
		// Each ID resolves to a fixed path under the template, for example ID "banner" gives
		// <template>/modules/banner/module.xml; a parse failure of any one descriptor propagates
		// and no list is returned.
		File modulesDirectory = new File(templateDirectory, "modules");
		// Iteration follows the set's order, so with a HashSet the templates come back in no
		// particular order.
		for (String moduleID : moduleIDsSet) {
			File moduleDirectory = new File(modulesDirectory, moduleID);
			File moduleDescriptor = new File(moduleDirectory, "module.xml");
			ModuleTemplate moduleTemplate = TemplateUtil
					.parseModule(moduleDescriptor);
			moduleTemplatesList.add(moduleTemplate);
		}
		return moduleTemplatesList;
	}

	/**
	 * 获取系统和本地模块ID集合
	 * 
	 * @param pageFiles
	 *            页面列表
	 * @return 模块id集合
	 */
	@Nonnull
	public Set<String> getModuleIDsSet(File... pageFiles) {
		return ModuleUtil.getModuleIDsSet(pageFiles);
	}

	/**
	 * 获取模块ID集合
	 * 
	 * @param moduleType
	 *            模块类型
	 * @param pageFiles
	 *            页面列表
	 * @return 模块id集合
	 */
	@Nonnull
	public Set<String> getModuleIDsSet(ModuleType moduleType, File... pageFiles) {
		// A null array yields an empty set rather than an exception, matching the @Nonnull
		// contract.
		if (pageFiles == null) {
			return Collections.emptySet();
		}
		Set<String> moduleIDsSet = Sets.newHashSet();
		for (File pageFile : pageFiles) {
			// Every page file is parsed in full; IDs repeated across pages or columns collapse
			// into one entry because the result is a set.
			Page page = PageUtil.parseJSONPage(pageFile);

			for (com.taobao.tae.sdk.api.json.Layout layout : page.getLayouts()) {
				// Each JSON layout maps column names to module lists; columns themselves do not
				// matter here, only the module IDs inside them.
				for (List<ModuleLayout> moduleLayouts : layout.getModules().values()) {
					for (ModuleLayout moduleLayout : moduleLayouts) {
						String moduleID = moduleLayout.getModuleID();
						// Only SYSTEM and LOCAL are handled, so any other module type returns an
						// empty set, and an ID is added only when ModuleUtil classifies it as that
						// type.
						if (ModuleType.SYSTEM.equals(moduleType)
								&& ModuleUtil.isSystemModule(moduleID)) {
							moduleIDsSet.add(moduleID);
						} else if (ModuleType.LOCAL.equals(moduleType)
								&& ModuleUtil.isLocalModule(moduleID)) {
							moduleIDsSet.add(moduleID);
						}
					}
				}
			}
		}
		return moduleIDsSet;
	}

	/**
	 * 获取页面布局列表
	 * 
	 * @param page
	 *            页面
	 * @return 布局列表
	 * @throws Exception
	 */
	public List<Layout> getLayouts(Page page) throws Exception {
		// A linked list keeps layouts in page order, and the result is wrapped unmodifiable so
		// callers cannot change it.
		List<Layout> layoutsList = Lists.newLinkedList();
		String pageFileName = page.getName();
		String templateDirectoryName = page.getTemplateDirectoryName();
		// The counter gives each layout its position in the page, 0 for the first, 1 for the
		// second, and createLayoutIfRequired receives it with the template and page keys.
		int layoutOrder = 0;
		for (com.taobao.tae.sdk.api.json.Layout jsonLayout : page.getLayouts()) {
			Layout layout = layoutManager.createLayoutIfRequired(jsonLayout,
					templateDirectoryName, pageFileName, layoutOrder);
			layoutsList.add(layout);
			layoutOrder++;
		}
		return Collections.unmodifiableList(layoutsList);
	}

	/**
	 * 创建页面布局列表
	 * 
	 * @param page
	 *            {@link Page}
	 * @return {@link Layout}列表
	 * @throws Exception
	 */
	public List<Layout> createLayouts(Page page) throws Exception {
		List<Layout> layoutsList = Lists.newLinkedList();
		String pageFileName = page.getName();
		String templateDirectoryName = page.getTemplateDirectoryName();
		int layoutOrder = 0;
		// This loop is the same as in getLayouts(Page): reading and creating both go through
		// createLayoutIfRequired with the position of each layout.
		for (com.taobao.tae.sdk.api.json.Layout jsonLayout : page.getLayouts()) {
			Layout layout = layoutManager.createLayoutIfRequired(jsonLayout,
					templateDirectoryName, pageFileName, layoutOrder);
			layoutsList.add(layout);
			layoutOrder++;
		}
		return Collections.unmodifiableList(layoutsList);
	}

	/**
	 * 移除一个界面
	 * 
	 * @param pageFile
	 *            页面
	 * @return 是否移除
	 * @throws Exception
	 */
	public boolean removePage(File pageFile) throws Exception {
		boolean success = false;
		// Layouts are collected before the file is deleted because they are read from the page
		// file's own content.
		List<Layout> layoutsList = getLayouts(pageFile);
		// backup the page file
		File tempDirectory = pageFile.getParentFile();
		// Backups go to a "pages_backup" folder beside the page, e.g.
		// <template>/pages_backup/list.json, and copying again replaces an earlier backup with the
		// same name.
		String fileDirectoryPath = tempDirectory.getAbsolutePath()
				+ File.separator + "pages_backup" + File.separator;

		File pagesBackupDirectory = new File(fileDirectoryPath);
		if (!pagesBackupDirectory.exists()) {
			pagesBackupDirectory.mkdirs();
		}
		FileUtils.copyFileToDirectory(pageFile, pagesBackupDirectory);
		// remove the page file
		if (!pageFile.delete()) {
			return success;
		}
		// remove layouts in the page
		for (Layout layout : layoutsList) {
			layoutManager.removeLayout(layout);
		}

		// remove templateRepo's pages config
		File templateDirectory = FileSystemUtil.findTemplateDirectory(pageFile);
		File siteDescriptor = new File(templateDirectory,
				"site.xml");

		// site.xml is parsed fresh from disk here, not taken from any cached SiteTemplate, and is
		// rewritten afterwards without the removed entry.
		SiteTemplate siteTemplate = TemplateUtil.parseSite(siteDescriptor, false, false);
		Iterator<com.taobao.tae.sdk.api.model.Page> iterator = siteTemplate
				.getPages().getPage().iterator();
		while (iterator.hasNext()) {
			com.taobao.tae.sdk.api.model.Page page = iterator.next();
			File pageFile_ = new File(templateDirectory, page.getFile());
			// File.equals compares path strings, so an entry matches only when pageFile's path
			// equals the template directory joined with that entry's file name.
			if (pageFile_.equals(pageFile)) {
				iterator.remove();
			}
		}
		TemplateUtil.writeSite(siteTemplate, siteDescriptor);
		success = true;
		return success;
	}

	/**
	 * 获取【头】/【内容】/【尾】页面的布局信息
	 * 
	 * @param pageFile
	 *            页面数据
	 * @return {@link PageLayoutData}
	 * @throws Exception
	 */
	public PageLayoutData getPageLayoutData(File pageFile) throws Exception {
		PageLayoutData pageLayoutData = new PageLayoutData();
		File templateDirectory = FileSystemUtil.findTemplateDirectory(pageFile);
		String templateDirectoryAbsolutePath = templateDirectory
				.getAbsolutePath();
		// Header and footer files are found from the template's absolute path, so every body page
		// read also reads both shared pages.
		File headerPageFile = FileSystemUtil
				.getHeaderPageFile(templateDirectoryAbsolutePath);
		File footerPageFile = FileSystemUtil
				.getFooterPageFile(templateDirectoryAbsolutePath);

		// getLayouts goes through createLayoutIfRequired, so reading this data can also create
		// layout rows that did not exist yet.
		List<Layout> headerPageLayouts = getLayouts(headerPageFile);
		List<Layout> bodyPageLayouts = getLayouts(pageFile);
		List<Layout> footerPageLayouts = getLayouts(footerPageFile);

		// Header
		List<LayoutData> headerLayoutDataList = Lists.newLinkedList();
		for (Layout layout : headerPageLayouts) {
			LayoutData layoutData = toLayoutData(layout);
			headerLayoutDataList.add(layoutData);
		}
		// Body
		List<LayoutData> bodyLayoutDataList = Lists.newLinkedList();
		for (Layout layout : bodyPageLayouts) {
			LayoutData layoutData = toLayoutData(layout);
			bodyLayoutDataList.add(layoutData);
		}
		// Footer
		List<LayoutData> footerLayoutDataList = Lists.newLinkedList();
		for (Layout layout : footerPageLayouts) {
			LayoutData layoutData = toLayoutData(layout);
			footerLayoutDataList.add(layoutData);
		}

		pageLayoutData.setHeaderLayoutDataList(headerLayoutDataList);
		pageLayoutData.setBodyLayoutDataList(bodyLayoutDataList);
		pageLayoutData.setFooterLayoutDataList(footerLayoutDataList);
		return pageLayoutData;
	}

	/**
	 * 转换{@link Layout} 至 {@link LayoutData}
	 * 
	 * @param layout
	 *            {@link Layout}
	 * @return {@link LayoutData}
	 * @throws Exception
	 */
	private LayoutData toLayoutData(Layout layout) throws Exception {
		LayoutData layoutData = new LayoutData();
		Integer id = layout.getId();
		Integer prototypeID = layout.getPrototypeID();
		layoutData.setLayoutID(id);
		layoutData.setLayoutPrototypeID(prototypeID);
		// The prototype ID is unboxed here, so a layout without one throws NullPointerException;
		// the ID also picks the LayoutType whose name becomes the type string.
		LayoutType layoutType = LayoutType.getLayoutType(prototypeID.intValue());
		String layoutTypeName = layoutType.getName();
		layoutData.setType(layoutTypeName);
		Map<String, LayoutColumn> layoutColumnsMap = layout
				.getLayoutColumnsMap();
		for (Map.Entry<String, LayoutColumn> layoutColumnEntry : layoutColumnsMap
				.entrySet()) {
			String layoutColumnName = layoutColumnEntry.getKey();
			LayoutColumn layoutColumn = layoutColumnEntry.getValue();
			// Only columns named "main", "sub" and "extra" are copied, each into its own list;
			// other names are ignored and missing ones leave that list unset.
			if ("main".equals(layoutColumnName)) {
				layoutData.setMainLayoutModulesList(toModuleLayoutAreasList(layoutColumn));
			} else if ("sub".equals(layoutColumnName)) {
				layoutData.setSubLayoutModulesList(toModuleLayoutAreasList(layoutColumn));
			} else if ("extra".equals(layoutColumnName)) {
				layoutData.setExtraLayoutModulesList(toModuleLayoutAreasList(layoutColumn));
			}
		}
		return layoutData;
	}

	/**
	 * 转换布局模块区域列表
	 * 
	 * @param layoutColumn
	 *            布局列
	 * @return 布局模块区域列表{@link ModuleLayoutArea}
	 * @throws Exception
	 */
	private List<ModuleLayoutArea> toModuleLayoutAreasList(
			LayoutColumn layoutColumn) throws Exception {
		List<ModuleLayoutArea> moduleLayoutAreasList = Lists.newLinkedList();
		for (Module module : layoutColumn.getModulesList()) {
			ModuleLayoutArea moduleLayoutArea = new ModuleLayoutArea();
			Integer moduleInstanceID = module.getId();
			Integer modulePrototypeID = module.getPrototypeID();
			String moduleName = module.getName();
			String moduleID = module.getModuleID();
			ModuleTemplate moduleTemplate = module.getModuleTemplate();
			// The module's template directory decides whether it is marked as JavaScript-driven,
			// while the system flag comes only from its module ID.
			File moduleDirectory = new File(
					moduleTemplate.getModuleDirectoryAbsolutePath());
			boolean isJavaScriptedModule = FileSystemUtil
					.isJavaScriptedModule(moduleDirectory);
			boolean isSystemModule = ModuleUtil.isSystemModule(moduleID);

			moduleLayoutArea.setModuleInstanceID(moduleInstanceID);
			moduleLayoutArea.setModulePrototypeID(modulePrototypeID);
			moduleLayoutArea.setModuleName(moduleName);
			moduleLayoutArea.setModuleID(moduleID);
			moduleLayoutArea.setSystemModule(isSystemModule);
			moduleLayoutArea.setJavaScriptedModule(isJavaScriptedModule);
			moduleLayoutAreasList.add(moduleLayoutArea);
		}
		return moduleLayoutAreasList;
	}

	/**
	 * 系统模块缓存中缺少模块时进行同步恢复
	 * 
	 * @throws Exception
	 */
	private void recoverSystemModuleIfRemoteInterfaceFailed() throws Exception {
		// Each stored system module is looked up in the cache by its site ID and short name.
		List<SystemModuleDO> systemModulesList = systemModuleDAO.findAll();
		for (SystemModuleDO module : systemModulesList) {
			String moduleID = module.getShortName();
			SystemModule systemModule = SystemModuleCache.INSTANCE
					.get(module.getSiteID(), moduleID);
			if (systemModule == null) {
				// A single miss synchronizes the whole cache; several missing modules cause
				// several synchronizations, one per miss.
				SystemModuleSynchronizator.INSTANCE.synchronize();
			}
			systemModule = SystemModuleCache.INSTANCE.get(module.getSiteID(), moduleID);
		}
	}

	/**
	 * 更新页面布局数据
	 * 
	 * @param pageFileName
	 *            页面文件的（模板内的）相对路径
	 * @param pageLayoutData
	 *            页面的【头】/【内容】/【尾】布局
	 * @throws Exception
	 */
	public void updatePageLayoutData(String templateDirectoryName,
			String pageFileName, PageLayoutData pageLayoutData)
			throws Exception {
		// The order of steps matters: convert to JSON pages, make sure the system module cache is
		// filled, validate, and only if no errors remain delete unused rows and rewrite files.
		File templateDirectory = getTemplateDirectory(templateDirectoryName);
		SiteTemplate siteTemplate = getSiteTemplate(templateDirectoryName);
		com.taobao.tae.sdk.api.model.Page page = siteTemplate.getPageTemplate(pageFileName);
		List<LayoutData> headerLayoutDataList = pageLayoutData
				.getHeaderLayoutDataList();
		List<LayoutData> bodyLayoutDataList = pageLayoutData
				.getBodyLayoutDataList();
		List<LayoutData> footerLayoutDataList = pageLayoutData
				.getFooterLayoutDataList();

		// These JSON pages exist only for rule validation; the files are later written from the
		// LayoutData lists by updateLayoutDataList.
		Page headerJsonPage = convertPage(headerLayoutDataList);
		Page bodyJsonPage = convertPage(bodyLayoutDataList);
		Page footerJsonPage = convertPage(footerLayoutDataList);

		// 系统模块验证前，先确保系统模块缓存已同步
		recoverSystemModuleIfRemoteInterfaceFailed();
		Map<String, Object> context = Maps.newHashMap();
		ValidationResults<String> results = Validators.newValidationResults();
		// getApplySite may itself add errors to results; when it returns zero or less, the three
		// rule validations are skipped but those errors still stop the update.
		int applySite = pageRuleValidator.getApplySite(siteTemplate, context,
				results);
		if (applySite > 0) {
			headerRuleValidator.setApplySite(applySite, context);
			results.add(headerRuleValidator.validate(headerJsonPage, context));

			// Body页面的校验需要判断pageType
			pageRuleValidator.setApplySiteAndPageTypeID(applySite, page.getType()
					.getID(), context);
			results.add(pageRuleValidator.validate(bodyJsonPage, context));

			footerRuleValidator.setApplySite(applySite, context);
			results.add(footerRuleValidator.validate(footerJsonPage, context));
		}
		// 页面数据的校验
		String errorMessage = ValidatorUtil.getErrorMessage(results,
				"<br />");
		results.clear();
		if (StringUtils.isNotBlank(errorMessage)) {
			// Throwing here leaves every file and row unchanged, since nothing has been deleted or
			// written yet.
			throw new Exception(errorMessage);
		}

		// 删除未用到的数据
		List<LayoutData> allLayoutDataList = Lists
				.newArrayList(headerLayoutDataList);
		allLayoutDataList.addAll(bodyLayoutDataList);
		allLayoutDataList.addAll(footerLayoutDataList);
		// Header and footer page files always have the fixed names "header.json" and
		// "footer.json".
		removeUnusedData(templateDirectoryName, "header.json",
				allLayoutDataList);
		removeUnusedData(templateDirectoryName, pageFileName, allLayoutDataList);
		removeUnusedData(templateDirectoryName, "footer.json",
				allLayoutDataList);

		// 更新页面
		File headerPageFile = getHeaderPageFile(templateDirectoryName);
		File bodyPageFile = new File(templateDirectory, pageFileName);
		File footerPageFile = getFooterPageFile(templateDirectoryName);
		updateLayoutDataList(headerPageFile, headerLayoutDataList);
		updateLayoutDataList(bodyPageFile, bodyLayoutDataList);
		updateLayoutDataList(footerPageFile, footerLayoutDataList);
	}

	private Page convertPage(List<LayoutData> layoutDataList) {
		Page page = new Page();
		List<com.taobao.tae.sdk.api.json.Layout> layoutsList = page.getLayouts();
		for (LayoutData layoutData : layoutDataList) {
			com.taobao.tae.sdk.api.json.Layout layout = new com.taobao.tae.sdk.api.json.Layout();
			Integer layoutTypeValue = layoutData.getLayoutPrototypeID();
			LayoutType layoutType = LayoutType
					.getLayoutType(layoutTypeValue.intValue());
			String layoutTypeName = layoutType.getName();
			layout.setType(layoutTypeName);
			Map<String, List<ModuleLayoutArea>> layoutModulesMap = layoutData
					.getLayoutModulesMap();
			// Columns follow the layout type's own column list: a column missing from the map is
			// left out, an empty list is kept as an empty column, and modules are added in list
			// order.
			for (String columnName : layoutType.getColumnNamesList()) {
				List<ModuleLayoutArea> moduleLayoutAreaList = layoutModulesMap
						.get(columnName);
				if (moduleLayoutAreaList == null) {
					continue;
				}
				if (moduleLayoutAreaList.isEmpty()) {
					layout.getModules().put(columnName, Lists.newArrayList());
					continue;
				}
				for (ModuleLayoutArea moduleLayoutArea : moduleLayoutAreaList) {
					Integer modulePrototypeID = moduleLayoutArea
							.getModulePrototypeID();
					// Entries without a prototype ID, or whose prototype the DAO cannot find, are
					// skipped silently rather than failing validation input.
					if (modulePrototypeID == null) {
						continue;
					}
					Module module = moduleDAO
							.getPrototypeModule(modulePrototypeID);
					if (module == null) {
						continue;
					}

					ModuleLayout moduleLayout = new ModuleLayout();
					String moduleID = module.getModuleID();
					moduleLayout.setModuleID(moduleID);
					layout.addModuleLayout(columnName, moduleLayout);
				}
			}
			layoutsList.add(layout);
		}
		return page;
	}

	/**
	 * 删除页面布局中未用到的数据
	 * 
	 * @param pageFileName
	 *            页面文件名
	 * @param allLayoutDataList
	 *            所有页面中布局数据
	 * @throws Exception
	 */
	private void removeUnusedData(String templateDirectoryName, String pageFileName,
			List<LayoutData> allLayoutDataList) throws Exception {
		// 删除布局
		Map<Integer, Layout> existedLayoutsMap = layoutManager
				.getLayoutsMap(templateDirectoryName, pageFileName);
		// A page with no stored layouts has nothing to clean up.
		if (!existedLayoutsMap.isEmpty()) {
			Map<Integer, Module> existedModulesMap = Maps.newHashMap();
			Set<Integer> newModuleInstanceIDsSet = Sets.newHashSet();
			Set<Integer> newLayoutIDsSet = Sets.newHashSet();
			// 获取页面的模块列表
			for (Integer layoutID : existedLayoutsMap.keySet()) {
				List<Module> modulesList = moduleDAO
						.getModulesListByLayoutID(layoutID);
				for (Module module : modulesList) {
					Integer moduleID = module.getId();
					existedModulesMap.put(moduleID, module);
				}
			}

			// 获取新布局的ID
			for (LayoutData layoutData : allLayoutDataList) {
				Integer layoutID = layoutData.getLayoutID();
				// IDs that are null or not positive belong to layouts and modules not yet saved,
				// so they can never protect an existing row.
				if (layoutID != null && layoutID.intValue() > 0) {
					newLayoutIDsSet.add(layoutID);
				}
				List<ModuleLayoutArea> mainLayoutModulesList = layoutData
						.getMainLayoutModulesList();
				List<ModuleLayoutArea> subLayoutModulesList = layoutData
						.getSubLayoutModulesList();
				List<ModuleLayoutArea> extraLayoutModulesList = layoutData
						.getExtraLayoutModulesList();
				List<ModuleLayoutArea> allLayoutModulesList = Lists
						.newArrayList();
				if (CollectionUtils.isNotEmpty(mainLayoutModulesList)) {
					allLayoutModulesList.addAll(mainLayoutModulesList);
				}
				if (CollectionUtils.isNotEmpty(subLayoutModulesList)) {
					allLayoutModulesList.addAll(subLayoutModulesList);
				}
				if (CollectionUtils.isNotEmpty(extraLayoutModulesList)) {
					allLayoutModulesList.addAll(extraLayoutModulesList);
				}
				for (ModuleLayoutArea moduleLayoutArea : allLayoutModulesList) {
					Integer moduleInstanceID = moduleLayoutArea
							.getModuleInstanceID();
					if (moduleInstanceID != null
							&& moduleInstanceID.intValue() > 0) {
						newModuleInstanceIDsSet.add(moduleInstanceID);
					}
				}
			}

			// 删除布局中数据
			for (Map.Entry<Integer, Module> existedModuleEntry : existedModulesMap
					.entrySet()) {
				Integer existedModuleInstanceID = existedModuleEntry.getKey();
				// An existing instance survives only if its ID appears in some column of the
				// submitted header, body or footer data.
				if (newModuleInstanceIDsSet.contains(existedModuleInstanceID)) {
					continue;
				}
				Module removedModule = existedModuleEntry.getValue();
				moduleManager.remove(removedModule);
				if (logger.isInfoEnabled()) {
					String message = defaultMessage.getMessage(
							"removed.module.on.update",
							new Object[] { removedModule.getId(),
									removedModule.getName() });
					logger.info(message);
				}
			}

			// 删除冗余的布局
			for (Map.Entry<Integer, Layout> entry : existedLayoutsMap.entrySet()) {
				Integer exitedLayoutID = entry.getKey();
				if (newLayoutIDsSet.contains(exitedLayoutID)) {
					continue;
				}

				Layout existedLayout = entry.getValue();
				layoutDAO.delete(existedLayout);
				Integer existedLayoutID = existedLayout.getId();
				layoutColumnDAO.removeLayoutColumnsList(existedLayoutID);
				if (logger.isInfoEnabled()) {
					String message = defaultMessage.getMessage(
							"removed.layout.on.update",
							new Object[] { existedLayoutID,
									existedLayout.getName() });
					logger.info(message);
				}
			}
		}
	}

	/**
	 * 更新布局数据
	 * 
	 * @param pageFile
	 *            页面文件
	 * @param layoutDataList
	 *            页面中布局数据
	 * @throws Exception
	 */
	public void updateLayoutDataList(File pageFile,
			List<LayoutData> layoutDataList) throws Exception {
		String pageFileName = pageFile.getName();
		// The template directory is taken as the page file's direct parent, and its name is stored
		// on each layout row.
		File templateDirectory = pageFile.getParentFile();
		String templateDirectoryName = templateDirectory.getName();

		Page newJsonPage = new Page();
		List<com.taobao.tae.sdk.api.json.Layout> newJsonLayoutsList = newJsonPage.getLayouts();
		// The index i becomes each layout's order, so the submitted list order decides the order
		// in the database and in the file.
		for (int i = 0; i < layoutDataList.size(); i++) {
			com.taobao.tae.sdk.api.json.Layout newJsonLayout = new com.taobao.tae.sdk.api.json.Layout();
			LayoutData layoutData = layoutDataList.get(i);
			Integer layoutID = layoutData.getLayoutID();
			Integer layoutPrototypeID = layoutData.getLayoutPrototypeID();
			LayoutType layoutType = LayoutType
					.getLayoutType(layoutPrototypeID.intValue());
			String layoutName = layoutType.getName();
			newJsonLayout.setType(layoutName);
			Layout layout = null;
			// A null or zero ID means a new layout: it is saved first so that getId returns the
			// assigned ID for the log message below; any other value, negative included, is
			// treated as existing.
			if (layoutID == null || layoutID.intValue() == 0) {
				Layout newLayout = new Layout();
				newLayout.setName(layoutName);
				newLayout.setOrder(i);
				newLayout.setPageFileName(pageFileName);
				newLayout.setTemplateDirectoryName(templateDirectoryName);
				newLayout.setPrototypeID(layoutPrototypeID);
				layoutManager.saveLayout(newLayout);
				layoutID = newLayout.getId();
				layout = newLayout;
			} else {
				Layout exitedLayout = layoutManager.getLayout(layoutData);
				exitedLayout.setName(layoutName);
				exitedLayout.setOrder(i);
				exitedLayout.setPageFileName(pageFileName);
				exitedLayout.setTemplateDirectoryName(templateDirectoryName);
				exitedLayout.setPrototypeID(layoutPrototypeID);
				layoutManager.updateLayout(exitedLayout);
				layout = exitedLayout;
			}

			List<String> columnNamesList = layoutType.getColumnNamesList();
			int columnSize = columnNamesList.size();
			Map<String, LayoutColumn> layoutColumnsMap = layout
					.getLayoutColumnsMap();

			// A column count that differs from the stored columns is only logged; processing
			// continues, and a column name missing from the map fails below.
			if (columnSize != layoutColumnsMap.size()) {
				if (logger.isErrorEnabled()) {
					@SuppressWarnings("deprecation")
					String message = getMessage("layout.column.number.cant.match",
							layoutID, layoutName, layoutColumnsMap.size(),
							columnSize, layoutColumnsMap.keySet());
					logger.error(message);
				}
			}
			// 列数多的布局依次贯穿处理较少的列
			switch (columnSize) {
			case 3: {
				List<ModuleLayoutArea> extraLayoutModulesList = layoutData
						.getExtraLayoutModulesList();
				// Column names come from the layout type by position, index 2 being the third
				// column; if the stored map lacks that name, getId throws NullPointerException.
				String extraColumnName = columnNamesList.get(2);
				LayoutColumn extraColumn = layoutColumnsMap
						.get(extraColumnName);
				Integer extraColumnID = extraColumn.getId();
				// 更新模块instance
				updateModulesList(templateDirectory, extraColumnID,
						extraLayoutModulesList);
				updateModuleLayoutsList(newJsonLayout, extraColumnName,
						extraLayoutModulesList);
			}
			case 2: {
				List<ModuleLayoutArea> subLayoutModulesList = layoutData
						.getSubLayoutModulesList();
				String subColumnName = columnNamesList.get(1);
				LayoutColumn subColumn = layoutColumnsMap.get(subColumnName);
				Integer subColumnID = subColumn.getId();
				// 更新模块instance
				updateModulesList(templateDirectory, subColumnID,
						subLayoutModulesList);
				updateModuleLayoutsList(newJsonLayout, subColumnName,
						subLayoutModulesList);
			}
			case 1: {
				List<ModuleLayoutArea> mainLayoutModulesList = layoutData
						.getMainLayoutModulesList();
				String mainColumnName = columnNamesList.get(0);
				LayoutColumn mainColumn = layoutColumnsMap.get(mainColumnName);
				Integer mainColumnID = mainColumn.getId();
				// 更新模块instance
				updateModulesList(templateDirectory, mainColumnID,
						mainLayoutModulesList);
				updateModuleLayoutsList(newJsonLayout, mainColumnName,
						mainLayoutModulesList);
				break;
			}
			}

			newJsonLayoutsList.add(newJsonLayout);
		}

		// The page file is replaced as a whole with only these layouts, written in
		// SystemUtils.FILE_ENCODING.
		String pageJsonContent = JacksonUtil.toJSON(newJsonPage);

		FileUtils.write(pageFile, pageJsonContent, SystemUtils.FILE_ENCODING);
	}

	/**
	 * 更新json中的模块配置列表
	 * 
	 * @param layout
	 *            json中的配置数据
	 * @param layoutColumnName
	 *            column名
	 * @param layoutModulesList
	 *            {@link ModuleLayoutArea}列表
	 */
	private void updateModuleLayoutsList(
			com.taobao.tae.sdk.api.json.Layout layout, String layoutColumnName,
			List<ModuleLayoutArea> layoutModulesList) {
		// A null or empty list hands null to addModuleLayout for this column and adds no module
		// entries.
		if (CollectionUtils.isEmpty(layoutModulesList)) {
			layout.addModuleLayout(layoutColumnName, null);
			return;
		}
		for (ModuleLayoutArea moduleLayoutArea : layoutModulesList) {
			Integer modulePrototypeID = moduleLayoutArea
					.getModulePrototypeID();
			// Unlike convertPage, nothing is skipped here: an unknown prototype ID makes
			// getModuleID throw NullPointerException.
			Module prototypeModule = moduleManager
					.getPrototypeModule(modulePrototypeID);
			String moduleID = prototypeModule.getModuleID();
			ModuleLayout moduleLayout = new ModuleLayout();
			moduleLayout.setModuleID(moduleID);
			layout.addModuleLayout(layoutColumnName, moduleLayout);
		}
	}

	/**
	 * 更新前台模块列表
	 * 
	 * @param templateDirectory
	 *            模板文件夹
	 * @param layoutColumnID
	 *            布局栏目ID
	 * @param modulesList
	 *            模块列表
	 * @throws Exception
	 */
	protected void updateModulesList(File templateDirectory,
			Integer layoutColumnID, List<ModuleLayoutArea> modulesList)
			throws Exception {
		// With no modules, neither instance rows nor module directories are touched for this
		// column.
		if (CollectionUtils.isEmpty(modulesList)) {

			return;
		}

		Set<String> moduleIDs = Sets.newHashSet();
		int moduleOrder = 0;
		for (ModuleLayoutArea module : modulesList) {
			// Positions 0, 1, 2 and so on are written into the caller's ModuleLayoutArea objects
			// in list order before each is created or updated under this column.
			module.setModuleOrder(moduleOrder);
			moduleManager.createOrUpdateModule(layoutColumnID, module);
			moduleOrder++;

			String moduleID = module.getModuleID();
			moduleIDs.add(moduleID);
		}

		// Directories are made once per distinct module ID, after all instances are saved, and
		// blank IDs are skipped.
		for (String moduleID : moduleIDs) {
			if (StringUtils.isBlank(moduleID)) {
				continue;
			}
			moduleManager.makeModuleDirectory(templateDirectory, moduleID);
		}
	}

	/**
	 * 获取首页{@link com.taobao.tae.sdk.api.model.Page}
	 * 
	 * @param siteTemplate
	 *            {@link SiteTemplate}
	 * @return {@link com.taobao.tae.sdk.api.model.Page}
	 */
	public com.taobao.tae.sdk.api.model.Page getIndexPage(SiteTemplate siteTemplate) {
		Pages pages = siteTemplate.getPages();
		List<com.taobao.tae.sdk.api.model.Page> pagesList = pages.getPage();
		for (com.taobao.tae.sdk.api.model.Page page : pagesList) {
			// The first page of type INDEX in site.xml order is returned, even if more than one
			// exists.
			if (PageType.INDEX.equals(page.getType())) {
				return page;
			}
		}
		// A template without an index page raises NullPointerException instead of returning null.
		throw new NullPointerException();
	}
}
