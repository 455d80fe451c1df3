/*
 * Keeps a template's modules in step between the file system and the module store: it lays out
 * module directories, writes module.xml descriptors and PHP files, registers prototype modules,
 * and applies design rules to prototypes. The main path runs from makeModuleDirectory(File,
 * String), which reads or builds a ModuleTemplate, into makeModuleDirectory(ModuleTemplate). That
 * method creates the folders and hands off to the local or system file builders, which both pass
 * through updateModuleDescriptor and then the DAO. Batch callers run this per module or per
 * template directory and log failures. Renderers are indexed by module type once at startup, and
 * system module lookups are cached per thread.
 */
package com.taobao.tae.sdk.manager.impl;

import com.google.common.collect.Maps;
import com.taobao.commons.lang.ClassLoaderUtil;
import com.taobao.commons.lang.StringUtil;
import com.taobao.commons.util.message.CallerClassMessage;
import com.taobao.commons.util.thread.ThreadLocalContext;
import com.taobao.tae.design.rules.core.FooterRuleDO;
import com.taobao.tae.design.rules.core.HeaderRuleDO;
import com.taobao.tae.design.rules.core.ModuleRuleDO;
import com.taobao.tae.design.rules.core.PageRuleDO;
import com.taobao.tae.design.rules.core.ProductRuleDO;
import com.taobao.tae.sdk.api.config.Configs;
import com.taobao.tae.sdk.api.design.rule.DesignRuleContainer;
import com.taobao.tae.sdk.api.enums.ModuleType;
import com.taobao.tae.sdk.api.json.ModuleLayoutArea;
import com.taobao.tae.sdk.api.model.ModuleTemplate;
import com.taobao.tae.sdk.api.model.Page;
import com.taobao.tae.sdk.api.model.Param;
import com.taobao.tae.sdk.api.model.SiteTemplate;
import com.taobao.tae.sdk.api.model.Theme;
import com.taobao.tae.sdk.api.model.Themes;
import com.taobao.tae.sdk.api.render.ModuleRender;
import com.taobao.tae.sdk.api.util.FileSystemUtil;
import com.taobao.tae.sdk.api.util.ModuleUtil;
import com.taobao.tae.sdk.api.util.TemplateUtil;
import com.taobao.tae.sdk.dao.ModuleDAO;
import com.taobao.tae.sdk.dao.SystemModuleDAO;
import com.taobao.tae.sdk.manager.ModuleManager;
import com.taobao.tae.sdk.manager.ModuleParameterManager;
import com.taobao.tae.sdk.manager.ThemeManager;
import com.taobao.tae.sdk.model.Module;
import com.taobao.tae.sdk.model.ModuleParameter;
import com.taobao.tae.sdk.model.SystemModuleDO;
import com.taobao.tae.sdk.util.SDKFileSystemUtil;
import com.taobao.tae.sdk.util.SystemModuleComponent;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.PostConstruct;
import javax.xml.bind.JAXBException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.SystemUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

/**
 * 默认的 {@link ModuleManager} 实现
 * 
 */
@Service("moduleManager")
public class DefaultModuleManager implements ModuleManager {

	/** module renders map : key -> module type , value -> module render */
	private final Map<ModuleType, ModuleRender> moduleRendersMap = Maps
			.newHashMapWithExpectedSize(ModuleType.values().length);

	/**
	 * Shared rule registry; header, page and footer module rules are read from it by apply-site
	 * string and, for pages, also by page type ID.
	 */
	private final DesignRuleContainer designRuleContainer = DesignRuleContainer.INSTANCE;

	/**
	 * Resolves message keys into texts for exceptions, log lines and default module fields.
	 */
	private final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;

	/**
	 * Per-thread store used as a cache of SystemModuleDO lookups keyed by css selector name, so a
	 * selector resolved once on a thread is not read from the DAO again on that thread.
	 */
	private final ThreadLocalContext threadLocalContext = ThreadLocalContext.getSingleton();

	@Autowired
	private SystemModuleComponent systemModuleComponent;
	@Autowired
	private ApplicationContext applicationContext;
	@Autowired
	private SystemModuleDAO systemModuleDAO;
	@Autowired
	private ModuleDAO moduleDAO;
	@Autowired
	private ModuleParameterManager moduleParameterManager;
	@Autowired
	private ThemeManager themeManager;

	private final Logger logger = LoggerFactory.getLogger(getClass());
	
	/** 默认的系统模块版本 */
	public static final String DEFAULT_SYSTEM_MODULE_VERSION = "1.0.0";

	/**
	 * 初始化 {@link #moduleRendersMap} 集合的属性值，将模块渲染器{@link ModuleRender}
	 * 实现的实例放入{@link #moduleRendersMap} 映射中 ：key -> module type ,value -> module render
	 * 
	 * 此方法通过 JSR-250 @PostConstruct 注解标注，在Bean进行初始化过程中自动调用
	 * 
	 * @see ModuleRender
	 */
	@PostConstruct
	public void initModuleRendersMap() {
		// Every ModuleRender bean in the context is keyed by the type it reports; if two renderers
		// report the same type, the one met later in the iteration replaces the earlier.
		for (Map.Entry<String, ModuleRender> moduleRenderEntry : applicationContext
				.getBeansOfType(ModuleRender.class).entrySet()) {
			ModuleRender moduleRender = moduleRenderEntry.getValue();
			ModuleType moduleType = moduleRender.getModuleType();
			moduleRendersMap.put(moduleType, moduleRender);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws NullPointerException
	 *             as the {@link ModuleUtil#identify(String)} throws
	 * @throws IllegalArgumentException
	 *             as the {@link ModuleUtil#identify(String)} throws
	 */
	@Override
	public ModuleRender getModuleRender(String moduleID)
			throws NullPointerException, IllegalArgumentException {
		// identify maps the ID to a type; a type with no registered renderer gives null rather
		// than an exception.
		ModuleType moduleType = ModuleUtil.identify(moduleID);
		return moduleRendersMap.get(moduleType);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws IllegalArgumentException
	 *             if the system module with the given css selector name is not found
	 */
	@Override
	public SystemModuleDO getSystemModuleByCssSelectorName(String systemModuleCssSelectorName)
			throws NullPointerException, IllegalArgumentException {

		// The per-thread cache is checked first, under the selector name itself as key.
		SystemModuleDO systemModule = (SystemModuleDO) threadLocalContext.get(systemModuleCssSelectorName);

		// On a miss the DAO is queried; a found module is stored in the thread context so later
		// calls on the same thread skip the query, while a missing one throws and nothing is
		// cached.
		if (systemModule == null) { // from db
			systemModule = systemModuleDAO.findMoudleByCssSelector(systemModuleCssSelectorName);
			if (systemModule == null) {
				String message = getMessage("system.module.css.selector.name.not.found",
						systemModuleCssSelectorName);
				throw new IllegalArgumentException(message);
			}
			threadLocalContext.set(systemModuleCssSelectorName, systemModule);
		}
		return systemModule;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void createOrUpdateModule(Integer newLayoutColumnID, ModuleLayoutArea moduleLayout) {
		// A module instance ID of null or 0 marks a module newly dropped into the layout; any
		// other value names an existing instance that is being moved.
		Integer moduleID = moduleLayout.getModuleInstanceID();
		Integer modulePrototypeID = moduleLayout.getModulePrototypeID();
		// moduleID 与 moduleInstanceID 等值
		Integer moduleInstanceID = moduleID;
		Integer moduleOrder = moduleLayout.getModuleOrder();
		Module module = null;
		// New instance: the prototype object returned by the DAO is used as the instance, its id
		// cleared so save inserts a row, then the generated id is written back so the layout sees
		// it.
		if (moduleID == null || moduleID == 0) {
			Module prototypeModule = moduleDAO.getPrototypeModule(modulePrototypeID);
			// 修改现有使用的 module 变量
			module = prototypeModule;
			// 新建实例
			module.setId(null);
			module.setLayoutColumnID(newLayoutColumnID);
			module.setModuleOrder(moduleOrder);
			moduleInstanceID = moduleDAO.save(module);
			module.setId(moduleInstanceID);
		} else {
			// Existing instance: only its column and order change; findById must return a module
			// here, since the result is dereferenced at once.
			module = moduleDAO.findById(moduleInstanceID);
			module.setLayoutColumnID(newLayoutColumnID);
			module.setModuleOrder(moduleOrder);
			moduleDAO.update(module);
		}
		// with ModuleInstanceID
		moduleLayout.setModuleID(module.getModuleID());
		// Whichever branch ran, the layout area is filled from the stored module, so the caller
		// gets back the instance id plus the module ID, name, prototype ID and system flag.
		moduleLayout.setModuleInstanceID(moduleInstanceID);

		// others - module properties
		moduleLayout.setModuleName(module.getName());
		moduleLayout.setModulePrototypeID(module.getPrototypeID());
		moduleLayout.setSystemModule(module.isSystemModule());
	}

	@Override
	public File makeModuleDirectory(ModuleTemplate moduleTemplate) throws Exception {
		// Returns null for a null template and also whenever a directory or file step fails, so
		// callers get a directory only once every step has succeeded.
		if (moduleTemplate == null) {
			return null;
		}
		File moduleDirectory = new File(moduleTemplate.getModuleDirectoryAbsolutePath());
		ModuleType moduleType = ModuleType.toModuleType(moduleTemplate.getModuleTypeValue());
		// makeDir uses mkdir, which creates one level only, so the parents must already exist and
		// the assets folder has to be made before the stylesheets and images folders below it.
		if (!makeDir(moduleDirectory)) {
			return null;
		}

		// ${templateDirectory}/module/${moduleID}/assets/
		File moduleAssetsDirectory = FileSystemUtil.moduleAssetsDirectory(moduleDirectory);
		if (!makeDir(moduleAssetsDirectory)) {
			return null;
		}

		// ${templateDirectory}/module/${moduleID}/assets/stylesheets/
		File moduleStyleSheetsDirectory = new File(moduleAssetsDirectory,
				"stylesheets");
		if (!makeDir(moduleStyleSheetsDirectory)) {
			return null;
		}

		// ${templateDirectory}/module/${moduleID}/assets/images/
		File moduleImagesDirectory = new File(moduleAssetsDirectory,
				"images");
		if (!makeDir(moduleImagesDirectory)) {
			return null;
		}

		// Finds the enclosing template directory from the module directory; the local branch
		// writes the shared common PHP file there.
		File templateDirectory = FileSystemUtil.findTemplateDirectory(moduleDirectory);

		// Module types other than LOCAL and SYSTEM get only the bare folders created above.
		switch (moduleType) {

		case LOCAL: // for local module

			if (!createLocalModuleFiles(templateDirectory, moduleDirectory, moduleTemplate)) {
				return null;
			}

			break;
		case SYSTEM: // for system module

			if (!createSystemModuleFiles(templateDirectory, moduleDirectory, moduleTemplate)) {
				return null;
			}

			break;

		default:
			break;
		}

		return moduleDirectory;
	}

	/**
	 * Create ${moduleID}.php if absent, from /META-INF/module-template/module.php
	 * 
	 * @param moduleDirectory
	 *            模块目录 ： ${templateDirectory}/module/${moduleID}/
	 * @param moduleTemplate
	 *            moduleTemplate
	 * @return
	 */
	private boolean createModulePhpFile(File moduleDirectory, ModuleTemplate moduleTemplate) {
		// Existence is tested for the file named in the template, but the file written is named
		// after the directory; for a new local descriptor these match, because
		// updateModuleDescriptor sets file to the directory name plus .php.
		String modulePhpFileName = moduleTemplate.getFile();// 一般来讲，即 ${moduleID}.php
		boolean vaild = true;
		File modulePhpFile = new File(moduleDirectory, modulePhpFileName);
		if (!modulePhpFile.exists()) {
			try {
				String moduleSelectorName = moduleDirectory.getName();
				modulePhpFile = new File(moduleDirectory, moduleSelectorName.concat(".php"));
				// Any IOException while loading the bundled template or writing the file becomes a
				// false result instead of propagating.
				String moduleTemplatePhpFileContent = loadModuleTemplatePhpFileContent(moduleSelectorName);
				FileUtils.write(modulePhpFile, moduleTemplatePhpFileContent,
						SystemUtils.FILE_ENCODING);
			} catch (IOException e) {
				vaild = false;
			}
		}
		return vaild;

	}

	/**
	 * Writes common.php into the template directory from the bundled template only when it is
	 * absent, so an existing shared file is not overwritten; an I/O failure yields false.
	 */
	private boolean createModuleCommonPhpFile(File templateDirectory) {
		boolean valid = true;
		File moduleCommonPhpFile = FileSystemUtil.moduleCommonPhpFile(templateDirectory);
		if (!moduleCommonPhpFile.exists()) {
			try {
				String comModuleTemplatePhpFileContent = loadCommonModuleTemplatePhpFileContent();
				FileUtils.writeStringToFile(moduleCommonPhpFile, comModuleTemplatePhpFileContent,
						SystemUtils.FILE_ENCODING);
			} catch (IOException e) {
				valid = false;
			}
		}
		return valid;
	}

	/**
	 * 加载模块的模板 Php 文件内容
	 */
	private String loadModuleTemplatePhpFileContent(String moduleSelectorName) throws IOException {
		// 模板 php 文件
		URL moduleTemplatePhpFileURL = ClassLoaderUtil
				.getResource("/META-INF/module-template/module.php");

		// 模板 php 文件内容
		String moduleTemplatePhpFileContent = IOUtils.toString(moduleTemplatePhpFileURL,
				SystemUtils.FILE_ENCODING);
		// The bundled module.php is a String.format pattern with three slots, filled with the
		// selector name, the configured style class selector whitelist and the selector name
		// again; a literal percent sign in it must be written as %%.
		String moduleContent = String.format(moduleTemplatePhpFileContent, moduleSelectorName,
				Configs.getModuleStyleClassSelectorsWhileLists(), moduleSelectorName);
		return moduleContent;
	}

	/**
	 * 加载模块的模板 Php 公用文件内容
	 */
	private String loadCommonModuleTemplatePhpFileContent() throws IOException {
		// 模板 php 文件
		URL comTemplatePhpFileURL = ClassLoaderUtil
				.getResource("/META-INF/module-template/common.php");
		// 模板 php 文件内容
		return IOUtils.toString(comTemplatePhpFileURL, SystemUtils.FILE_ENCODING);
	}

	/** If directory not exists, then create them */
	private boolean makeDir(File directory) {
		// Returns true if the directory already exists or mkdir succeeds, and false when mkdir
		// reports failure or a SecurityException blocks it; only the last path element is created.
		if (!directory.exists()) {
			boolean denyCreation = false;
			try {
				denyCreation = !directory.mkdir();
			} catch (SecurityException e) {
				denyCreation = true;
			}
			if (denyCreation) {
				return false;
			}
		}
		return true;
	}

	/**
	 * For each theme in the template, ensures the theme's CSS folder exists (via mkdirs, so
	 * missing parents are made too) along with an empty CSS file, logging each creation; the first
	 * failure logs an error and returns false, leaving later themes untouched.
	 */
	protected boolean createModuleThemeFilesIfAbsent(String templateDirectoryAbsolutePath,
			ModuleTemplate moduleTemplate, File moduleDescriptor) throws IOException {
		// The module ID is taken from the name of the folder holding the descriptor, matching the
		// module/${moduleID}/module.xml layout.
		File moduleDirectory = moduleDescriptor.getParentFile();

		String moduleID = moduleDirectory.getName();

		Themes themes = moduleTemplate.getThemes();
		for (Theme theme : themes.getTheme()) {
			String moduleThemeName = theme.getName();
			File moduleThemeCSSFile = FileSystemUtil.moduleThemeCSSFile(templateDirectoryAbsolutePath,
					moduleID, moduleThemeName);
			File moduleThemeDirectory = moduleThemeCSSFile.getParentFile();
			if (!moduleThemeDirectory.exists()) {
				if (!moduleThemeDirectory.mkdirs()) { // create
					if (logger.isErrorEnabled()) {
						String message = defaultMessage.getMessage("module.theme.directory.create.failed",
								new Object[] { moduleThemeDirectory.getAbsolutePath() });
						logger.error(message);
					}
					return false;
				}
				if (logger.isInfoEnabled()) {
					String message = defaultMessage.getMessage("module.theme.directory.create.success",
							new Object[] { moduleThemeDirectory.getAbsolutePath() });
					logger.info(message);
				}
			}
			if (!moduleThemeCSSFile.exists()) { // create it
				if (moduleThemeCSSFile.createNewFile()) {
					if (logger.isInfoEnabled()) {
						String message = defaultMessage.getMessage(
								"module.theme.css.file.create.success",
								new Object[] { moduleThemeDirectory.getAbsolutePath() });
						logger.info(message);
					}
				} else {
					if (logger.isErrorEnabled()) {
						String message = defaultMessage.getMessage(
								"module.theme.css.file.create.failed",
								new Object[] { moduleThemeDirectory.getAbsolutePath() });
						logger.error(message);
					}
					return false;
				}
			}
		}

		return true;

	}

	/**
	 * 
	 * @param templateDirectory
	 *            ${templateDirectory} , 包含 index.html 等页面文件的模板目录
	 * @param moduleDirectory
	 *            模块目录 : ${templateDirectory}/module/${moduleID}/
	 * @param moduleTemplate
	 *            module template POJO
	 * @return
	 * 
	 * @throws Exception
	 * 
	 *             </br>
	 *             <b>Files List</b> :
	 * 
	 *             <ul>
	 *             <li><code>${moduleDirectory}</code></li>
	 *             <li>module.xml / ${moduleDirectory}/module.xml</li>
	 *             <li>module.php / ${moduleDirectory}/${moduleID}.php</li>
	 *             <li>common.php / 模板目录下的公用 php 文件</li>
	 *             </ul>
	 */
	protected boolean createLocalModuleFiles(@Nonnull File templateDirectory,
			@Nonnull File moduleDirectory, ModuleTemplate moduleTemplate) throws Exception {

		// ${templateDirectory}/module/${moduleID}/module.xml
		File moduleDescriptor = new File(moduleDirectory, "module.xml");

		// module.xml is written or refreshed before the prototype is registered, so the DAO
		// receives the template with its defaults filled in.
		updateModuleDescriptor(moduleDirectory, moduleDescriptor, moduleTemplate, false);

		// create prototype module if absent
		moduleDAO.createPrototypeModuleIfAbsent(moduleTemplate);

		if (moduleTemplate == null) {
			return false;
		}

		// Both PHP files must be ensured; && short-circuits, so common.php is not attempted when
		// the module PHP file fails.
		return createModulePhpFile(moduleDirectory, moduleTemplate)
				&& createModuleCommonPhpFile(templateDirectory);

	}

	/**
	 * Update module descriptor
	 * 
	 * @param moduleDirectory
	 *            模块代码类库存放目录 : ${templateDirectory}/module/${moduleID}/
	 * @param moduleDescriptor
	 *            ${moduleDirectory}/module.xml
	 * @param moduleTemplate
	 *            module template POJO
	 * @param isSystemModule
	 * @return
	 * @throws Exception
	 *             if {@link TemplateUtil#parseModule(File) } fails
	 */
	private ModuleTemplate updateModuleDescriptor(@Nonnull File moduleDirectory,
			@Nonnull File moduleDescriptor, ModuleTemplate moduleTemplate, boolean isSystemModule)
			throws Exception {
		// A missing descriptor gets defaults applied to the passed template and is always written;
		// an existing one is parsed and rewritten only when it differs from the passed template.
		boolean changed = false;
		if (!moduleDescriptor.exists()) {

			if (!isSystemModule) { // for local module
				// `file` 应该与模块 `module.xml` 所在的目录名相同，一般格式为 ：
				// ${templateDirectory}/module/${moduleID}/${moduleID}.php
				String modulePhpFileName = moduleDirectory.getName().concat(".php");
				moduleTemplate.setFile(modulePhpFileName);
				moduleTemplate.setRequiredCache(true);
			} else { // for system module
				// The system branch sets no PHP file name and records the module directory path as
				// /.
				moduleTemplate.setModuleDirectoryAbsolutePath("/");
			}

			// A new descriptor starts with a single theme named default, which is also the default
			// theme, pointing at assets/stylesheets/default.css.
			Themes themes = new Themes();
			themes.setDefault("default");

			Theme defaultTheme = new Theme();
			defaultTheme.setName("default");
			defaultTheme.setCss("assets/stylesheets/default.css");

			themes.getTheme().add(defaultTheme);

			moduleTemplate.setThemes(themes);
			changed = true;
		} else {
			ModuleTemplate existedModuleTemplate = TemplateUtil.parseModule(moduleDescriptor);
			// Difference is judged by ModuleTemplate.equals; when it reports one, the passed
			// template overwrites the file, so the caller's fields win over those on disk.
			changed = !existedModuleTemplate.equals(moduleTemplate);
		}

		if (changed) {
			TemplateUtil.writeModule(moduleTemplate, moduleDescriptor);
		}

		// Whether or not the descriptor changed, the module's themes are synchronised against the
		// themes declared in the template's site.xml.
		File templateDirectory = FileSystemUtil.findTemplateDirectory(moduleDescriptor);
		File siteDescriptor = new File(templateDirectory, "site.xml");

		SiteTemplate siteTemplate = TemplateUtil.parseSite(siteDescriptor);
		Themes templateThemes = siteTemplate.getThemes();
		themeManager.synchronizeModuleThemes(templateThemes, Arrays.asList(new File[] { moduleDescriptor }));

		return moduleTemplate;
	}

	/**
	 * 
	 * @param templateDirectory
	 *            ${templateDirectory} , 模板目录 ： SDK-htdocs-dir/${templateDirectoryName}
	 *            或 参见 {@link FileSystemUtil#findTemplateDirectory(File)}
	 * @param moduleDirectory
	 *            模块代码类库存放目录 ：SDK-htdocs-dir/${templateDirectoryName} /module/$ {
	 *            systemModule-CssSelectorName } /
	 * @param moduleTemplate
	 *            module template POJO
	 * @see #makeModuleDirectory(File, String)
	 * @see #createLocalModuleFiles(File, File, ModuleTemplate)
	 * @return
	 * @throws Exception
	 * 
	 *             <br/>
	 *             <b>Files list</b> :
	 * 
	 *             <ul>
	 *             <li>module.xml , ${moduleDirectory}/module.xml</li>
	 *             </ul>
	 */
	protected boolean createSystemModuleFiles(File templateDirectory,
			@Nonnull File moduleDirectory, ModuleTemplate moduleTemplate) throws Exception {

		File moduleDescriptor = new File(moduleDirectory, "module.xml");

		// The template id is the system module's css selector name; an unknown selector throws
		// IllegalArgumentException from the lookup before anything is written.
		String systemModuleCssSelectorName = moduleTemplate.getId();

		SystemModuleDO systemModule = getSystemModuleByCssSelectorName(systemModuleCssSelectorName);

		String name = systemModule.getName();
		// The descriptor's name is always taken from the stored system module record, overriding
		// whatever the template held.
		moduleTemplate.setName(name);

		updateModuleDescriptor(moduleDirectory, moduleDescriptor, moduleTemplate, true);

		moduleDAO.createPrototypeModuleIfAbsent(moduleTemplate);

		return true;

	}

	private String getMessage(String key, Object... arguments) {
		return defaultMessage.getMessage(key, arguments);
	}

	@Override
	public File makeModuleDirectory(File templateDirectory, String moduleID) throws Exception {
		// The module type is derived from the ID alone, and the descriptor path from the template
		// directory plus the ID.
		ModuleType moduleType = ModuleUtil.identify(moduleID);
		String templateDirectoryAbsolutePath = templateDirectory.getAbsolutePath();
		File moduleDescriptor = FileSystemUtil.moduleDescriptor(templateDirectoryAbsolutePath, moduleID);
		File moduleDirectory = moduleDescriptor.getParentFile();
		// 模块对应目录补齐
		String moduleDirectoryAbsolutePath = moduleDirectory.getAbsolutePath();

		ModuleTemplate moduleTemplate = null;

		// Three cases: an existing module.xml is parsed as is; a local ID without a descriptor
		// gets default values; a system ID without a descriptor is set up only when the template's
		// design rules reference it.
		if (moduleDescriptor.exists()) {
			moduleTemplate = TemplateUtil.parseModule(moduleDescriptor);
		} else if (ModuleType.LOCAL.equals(moduleType)) { // init , create local module template
			moduleTemplate = createLocalModuleTemplate(moduleID);
		} else { // init , create system module if a design rule of the template references it

			SystemModuleDO systemModuleDO = systemModuleDAO.findMoudleByCssSelector(moduleID);
			if (systemModuleDO != null) {
				Integer sysModuleID = systemModuleDO.getId();

				File templateDescriptor = new File(templateDirectory,
						"site.xml");

				SiteTemplate siteTemplate = TemplateUtil.parseSite(templateDescriptor);
				// The apply site read from site.xml selects which header, product page and footer
				// rules are consulted.
				int intApplySite = TemplateUtil.getApplySite(siteTemplate);

				// The header rules map is merged with every page's rule map and the footer's, all
				// keyed by system module id, so the check below asks whether any region of any
				// page uses this module.
				Map<Integer, ModuleRuleDO> moduleRuleDOMap = designRuleContainer
						.getHeaderModuleRulesMap(String.valueOf(intApplySite));
				ProductRuleDO productRuleDO = designRuleContainer.getProductRule(String.valueOf(intApplySite));
				List<PageRuleDO> pageRuleDOList = productRuleDO.getPageRules();
				for (PageRuleDO pageRuleDO : pageRuleDOList) {
					moduleRuleDOMap.putAll(pageRuleDO.getModuleRulesMap());
				}
				moduleRuleDOMap.putAll(designRuleContainer.getFooterRuleDO(String.valueOf(intApplySite))
						.getModuleRuleMap());
				// A system module that no rule references leaves moduleTemplate null, and the
				// method returns null without touching the disk.
				if (moduleRuleDOMap.containsKey(sysModuleID)) {
					moduleTemplate = createSystemModuleTemplateByCssSelectorName(moduleID);
				}
			}
		}
		if (moduleTemplate != null) {
			// The computed directory path and type value are stamped on the template, even a
			// parsed one, because makeModuleDirectory(ModuleTemplate) builds its folders from
			// them.
			moduleTemplate.setModuleDirectoryAbsolutePath(moduleDirectoryAbsolutePath);
			moduleTemplate.setModuleTypeValue(moduleType.getValue());

			return makeModuleDirectory(moduleTemplate);
		}

		return null;
	}

	@Override
	@Nonnull
	public Map<String, File> makeSystemModuleDirectories(File templateDirectory) throws Exception {

		Map<String, File> moduleDirectoriesMap = Maps.newHashMap();

		// Each system module selector is tried in turn; a failure for one is logged and skipped so
		// the rest still run, and selectors that yield null are left out of the map.
		Collection<String> moduleIDs = ModuleUtil.getSystemModuleCssSelectors();

		// loop execute
		for (String moduleID : moduleIDs) {
			try {
				File moduleDirectory = makeModuleDirectory(templateDirectory, moduleID);
				if (moduleDirectory != null) {
					moduleDirectoriesMap.put(moduleID, moduleDirectory);
				}
			} catch (Exception e) {
				if (logger.isErrorEnabled()) {
					logger.error(e.getMessage());
				}
			}
		}

		// The map handed back is read-only.
		return Collections.unmodifiableMap(moduleDirectoriesMap);

	}

	@Override
	public void syncAllModules(File templateDirectory) {
		// The try wraps the whole loop, so an exception for one module directory ends the pass for
		// the directories after it; the error is logged and not rethrown.
		try {
			List<File> moduleDirectoriesList = FileSystemUtil
					.findModularDirectoriesList(templateDirectory);
			for (File moduleDirectory : moduleDirectoriesList) {
				// Each module directory's folder name is used as the module ID.
				makeModuleDirectory(templateDirectory, moduleDirectory.getName());
			}
		} catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error(e.getMessage(), e);
			}
		}
	}

	protected ModuleTemplate createSystemModuleTemplateByCssSelectorName(
			String systemModuleCssSelectorName) {
		// Builds defaults for a system module's descriptor: the id is the selector, the name and
		// thumbnail come from the stored record, the description from a message key filled with
		// the name, and file is left null.
		ModuleTemplate moduleTemplate = new ModuleTemplate();
		SystemModuleDO systemModule = getSystemModuleByCssSelectorName(systemModuleCssSelectorName);
		String name = systemModule.getName();
		String description = getMessage("system.module.init.description", name);
		String thumbnail = systemModule.getThumbnailUrl();
		moduleTemplate.setId(systemModuleCssSelectorName);
		moduleTemplate.setName(name);
		moduleTemplate.setThumbnail(thumbnail);
		moduleTemplate.setDescription(description);
		moduleTemplate.setFile(null);
		return moduleTemplate;
	}

	/**
	 * Create local module template
	 * 
	 * @param moduleID
	 *            模块 ID
	 * @return
	 */
	protected ModuleTemplate createLocalModuleTemplate(String moduleID) {
		// Default local template whose texts all come from message keys filled with the module ID;
		// file module.php is replaced by ${moduleID}.php in updateModuleDescriptor, which writes
		// the new descriptor.
		ModuleTemplate moduleTemplate = new ModuleTemplate();
		String name = getMessage("local.module.init.name", moduleID);
		String description = getMessage("local.module.init.description", moduleID);
		String thumbnail = getMessage("local.module.init.thumbnail", moduleID);
		String supportedWidth = getMessage("local.module.init.supported.width");
		moduleTemplate.setId(moduleID);
		moduleTemplate.setName(name);
		moduleTemplate.setDescription(description);
		moduleTemplate.setThumbnail(thumbnail);
		moduleTemplate.setSupportedWidth(supportedWidth);
		moduleTemplate.setFile("module.php");
		return moduleTemplate;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Map<Integer, Module> getLocalPrototypeModulesMap(File templateDirectory) throws Exception {
		Map<Integer, Module> localPrototypeModules = Maps.newHashMap();
		// Every module directory must hold a parseable module.xml, since a parse failure
		// propagates and stops the scan; only local module IDs are kept, keyed by prototype ID.
		for (File moduleDirectory : FileSystemUtil.findModularDirectoriesList(templateDirectory)) {
			File moduleDescriptor = new File(moduleDirectory, "module.xml");
			ModuleTemplate moduleTemplate = TemplateUtil.parseModule(moduleDescriptor);
			String moduleID = moduleTemplate.getId();
			if (ModuleUtil.isLocalModule(moduleID)) {
				// create or reuse prototype module
				Module module = moduleDAO.createPrototypeModuleIfAbsent(moduleTemplate);
				// local module injection of the design rule
				injectRuleIntoLocalModule(moduleTemplate, module);
				localPrototypeModules.put(module.getPrototypeID(), module);
			}
		}
		return localPrototypeModules;
	}

	@Override
	public Map<Integer, Module> getSystemPrototypeModulesMap(Page page) throws RuntimeException {
		Map<Integer, Module> systemPrototypeModules = Maps.newHashMap();

		// One prototype per stored system module, built from its record, keyed by prototype ID (a
		// repeated ID keeps the last one) and given the rules for the page passed in.
		List<SystemModuleDO> systemModulesList = systemModuleDAO.findAll();
		for (SystemModuleDO systemModule : systemModulesList) {
			Module module = systemModule.createSystemPrototypeModule();
			systemPrototypeModules.put(module.getPrototypeID(), module);
			injectRuleIntoSystemModule(page, module);
		}
		return systemPrototypeModules;
	}

	/**
	 * Inject prototype rule to the local module , including the deleteable ,
	 * maxAppend , movable ...
	 */
	protected void injectRuleIntoLocalModule(ModuleTemplate moduleTemplate, Module module) {

		// Local modules carry no design rule, so they are set deletable, editable and movable,
		// with no appends yet and an append limit of Integer.MAX_VALUE.
		module.setDeletable(true);
		module.setEditable(true);
		module.setMovable(true);
		module.setHasAppend(0);
		module.setMaxAppend(Integer.MAX_VALUE);
		// The context lists the template's supported widths once each for header, body and footer.
		String context = getLocalModuleSupportedWidthContext(moduleTemplate);
		module.setContext(context);
	}

	/**
	 * Inject prototype rule to the system module , including the deleteable,
	 * maxAppend , movable ...
	 */
	protected void injectRuleIntoSystemModule(Page page, Module module) {
		SiteTemplate siteTemplate = page.getSiteTemplate();
		// Only the first entry of the comma-separated apply sites is used; it must parse as an
		// int, or NumberFormatException is thrown.
		List<String> applySitesList = StringUtil.toList(siteTemplate.getApplySites(), ",");
		String applySiteString = applySitesList.get(0);
		int applySite = Integer.parseInt(applySiteString);
		int pageTypeID = page.getType().getID();
		PageRuleDO pageRule = designRuleContainer.getPageRule(String.valueOf(applySite), pageTypeID);
		HeaderRuleDO headerRule = designRuleContainer.getHeaderRule(String.valueOf(applySite));
		FooterRuleDO footerRule = designRuleContainer.getFooterRuleDO(String.valueOf(applySite));
		Map<Integer, ModuleRuleDO> moduleRulesMap = pageRule.getModuleRulesMap();
		Integer moduleComponentID = module.getPrototypeID();
		// The module is looked up by prototype ID in the page's body rules, the header rules and
		// the footer rules.
		ModuleRuleDO bodyModuleRule = moduleRulesMap.get(moduleComponentID);
		ModuleRuleDO headerModuleRule = headerRule.getModuleRuleMap().get(moduleComponentID);
		ModuleRuleDO footerModuleRule = footerRule.getModuleRuleMap().get(moduleComponentID);
		// The flags come from the body rule if present, otherwise the header rule, otherwise the
		// footer rule; the context below still draws on all three.
		ModuleRuleDO moduleRule = bodyModuleRule == null ? (headerModuleRule == null ? footerModuleRule
				: headerModuleRule)
				: bodyModuleRule;

		// With no rule in any region, the module keeps whatever flags it already had and no
		// context is set.
		if (moduleRule == null) {
			return;
		}

		// Deletable when the rule allows deletion or the module is not required; for example,
		// deleteable false with required false gives true. When a rule applies, editable is set to
		// false and the append count to 0.
		boolean deleteable = moduleRule.getDeleteable() || !moduleRule.getRequired();
		int maxAppend = moduleRule.getMaxAppend();
		boolean movable = moduleRule.getMovable();
		boolean editable = false;
		int hasAppend = 0;
		module.setEditable(editable);
		module.setHasAppend(hasAppend);
		module.setMaxAppend(maxAppend);
		module.setDeletable(deleteable);
		module.setMovable(movable);
		String context = getContext(bodyModuleRule, headerModuleRule, footerModuleRule);
		module.setContext(context);
	}

	private String getLocalModuleSupportedWidthContext(ModuleTemplate moduleTemplate) {
		String supportedWidth = moduleTemplate.getSupportedWidth();
		// Example: supported width 190,750 gives h190-h750-b190-b750-f190-f750, in the set's
		// iteration order; the trailing dash is removed, and an empty set yields an empty string.
		StringBuilder contextBuilder = new StringBuilder();
		Set<Integer> supportedWidthsSet = StringUtil.toIntegerSet(supportedWidth, ",");
		for (Integer supportedWidthValue : supportedWidthsSet) {
			contextBuilder.append("h").append(supportedWidthValue).append("-");
		}
		for (Integer supportedWidthValue : supportedWidthsSet) {
			contextBuilder.append("b").append(supportedWidthValue).append("-");
		}
		for (Integer supportedWidthValue : supportedWidthsSet) {
			contextBuilder.append("f").append(supportedWidthValue).append("-");
		}
		if (contextBuilder.length() > 0) {
			contextBuilder.deleteCharAt(contextBuilder.length() - 1);
		}
		return contextBuilder.toString();
	}

	private String getContext(ModuleRuleDO bodyModuleRule, ModuleRuleDO headerModuleRule,
			ModuleRuleDO footerModuleRule) {
		// Same format as the local context, but each region uses its own rule's widths and a
		// region without a rule is omitted; for example, header {950} and body {190} with no
		// footer give h950-b190.
		StringBuilder contextBuilder = new StringBuilder();
		if (headerModuleRule != null) {
			Set<Integer> headerSupportWidth = headerModuleRule.getSupportWidth();
			for (Integer supportWidth : headerSupportWidth) {
				contextBuilder.append("h").append(supportWidth).append("-");
			}
		}
		if (bodyModuleRule != null) {
			Set<Integer> bodySupportWidth = bodyModuleRule.getSupportWidth();
			for (Integer supportWidth : bodySupportWidth) {
				contextBuilder.append("b").append(supportWidth).append("-");
			}
		}
		if (footerModuleRule != null) {
			Set<Integer> footerSupportWidth = footerModuleRule.getSupportWidth();
			for (Integer supportWidth : footerSupportWidth) {
				contextBuilder.append("f").append(supportWidth).append("-");
			}
		}
		if (contextBuilder.length() > 0) {
			contextBuilder.deleteCharAt(contextBuilder.length() - 1);
		}
		return contextBuilder.toString();
	}

	@Override
	public Module getPrototypeModule(int modulePrototypeID) {
		return moduleDAO.getPrototypeModule(modulePrototypeID);
	}

	@Override
	public void remove(Module removedModule) {
		// The instance id is read before deletion, so the instance's parameters can be removed
		// once the module row is gone.
		Integer moduleInstanceID = removedModule.getId();
		moduleDAO.delete(removedModule);
		// delete module parameters
		moduleParameterManager.removeModuleParameters(moduleInstanceID);
	}

	@Override
	public Module getModule(String moduleDirectoryAbsolutePath, int moduleInstanceID)
			throws RuntimeException {
		// When no instance row exists, the prototype registered from module.xml is returned
		// instead, still carrying the parameters merged below.
		Module module = moduleDAO.findById(moduleInstanceID);
		File moduleDescriptor = new File(moduleDirectoryAbsolutePath,
				"module.xml");
		try {
			ModuleTemplate moduleTemplate = TemplateUtil.parseModule(moduleDescriptor);
			if (module == null) {
				module = moduleDAO.createPrototypeModuleIfAbsent(moduleTemplate);
			}

			SiteTemplate siteTemplate = moduleTemplate.getSiteTemplate();
			String templateDirectoryName = siteTemplate.getDirName();
			String moduleID = module.getModuleID();
			// Stored parameters are fetched by template directory name, module ID and instance ID,
			// and matched to declared params by name.
			Map<String, ModuleParameter> moduleParametersMap = moduleParameterManager
					.getModuleParametersMap(templateDirectoryName, moduleID, moduleInstanceID);
			List<Param> paramsList = moduleTemplate.getAllParamsList();
			module.setModuleTemplate(moduleTemplate);
			if (!paramsList.isEmpty()) {
				// Each declared param reuses its stored parameter when one exists, otherwise a new
				// one is built from the param; either way update(param) is applied before it is
				// added, and stored parameters not declared in module.xml are not added.
				for (Param param : paramsList) {
					String parameterName = param.getName();
					ModuleParameter exitedModuleParameter = moduleParametersMap.get(parameterName);
					ModuleParameter moduleParameter = exitedModuleParameter;
					if (exitedModuleParameter == null) {
						moduleParameter = ModuleParameter.toModuleParameter(param);
					}
					moduleParameter.update(param);
					module.addModuleParameter(moduleParameter);
				}
			}
		} catch (Exception e) {
			// Any failure, including descriptor parse errors, is logged and rethrown wrapped in
			// RuntimeException.
			if (logger.isErrorEnabled()) {
				logger.error(e.getMessage(), e);
			}
			throw new RuntimeException(e);
		}
		return module;
	}

	/**
	 * @see ModuleManager#synchronizeSystemModuleHtmlContent()
	 */
	@Override
	public void synchronizeSystemModuleHtmlContent() {

		// The remote HTML sync runs first; system module directories are then rebuilt under every
		// template directory in htdocs, and one template's failure is logged while the loop
		// continues.
		systemModuleComponent.synchronizeSystemModuleHtmlContentFromRemote();

		List<File> templateDirectoriesList = FileSystemUtil.findTemplateDirectoriesList(SDKFileSystemUtil
				.htdocs());

		for (File templateDirectory : templateDirectoriesList) {

			try {
				makeSystemModuleDirectories(templateDirectory);
			} catch (Exception e) {
				if (logger.isErrorEnabled()) {
					logger.error(e.getMessage(), e);
				}
			}
		}

	}

	void backupSystemModule(File systemModuleDataBackupDirectory, String moduleID,
			String systemModuleHtmlContent) {
		// The backup file is named ${moduleID}.${yyyy-MM-dd-HH.mm.ss}.html, so two backups of one
		// module within the same second go to the same file; write errors are logged, not thrown.
		String currentDate = DateFormatUtils.format(System.currentTimeMillis(), "yyyy-MM-dd-HH.mm.ss");
		File systemModuleDataBackupFile = new File(systemModuleDataBackupDirectory,
				moduleID.concat(".").concat(currentDate).concat(".html"));
		try {
			FileUtils.write(systemModuleDataBackupFile, systemModuleHtmlContent,
					SystemUtils.FILE_ENCODING);
		} catch (IOException e) {
			if (logger.isErrorEnabled()) {
				String message = defaultMessage.getMessage(
						"system.module.html.backup.file.write.error",
						new Object[] { moduleID, systemModuleDataBackupFile.getAbsolutePath() });
				logger.error(message, e);
			}
		}
	}

	@Nonnull
	@Override
	public Module getModuleById(Integer moduleInstanceID) {
		return moduleDAO.findById(moduleInstanceID);
	}

	@Override
	public boolean checkModuleCommon(File templateDirectory, String moduleID) throws IOException,
			JAXBException {
		boolean isExist = false;
		// True only for a local module whose PHP file exists and contains the common separator
		// marker; every other case gives false without error.
		if (ModuleUtil.isLocalModule(moduleID)) {
			File modulePhpFile = FileSystemUtil.modulePhpFile(templateDirectory.getAbsolutePath(),
					moduleID);
			if (modulePhpFile.exists()) {
				String modulePhpFileContent = FileUtils.readFileToString(modulePhpFile,
						SystemUtils.FILE_ENCODING);
				if (modulePhpFileContent.indexOf("<!--common_separator_local-->") > -1) {
					isExist = true;
				}
			}
		}
		return isExist;
	}

	@Override
	public void split(File templateDirectory, String moduleID) throws IOException, JAXBException {
		// Text before the marker goes into common.php, but only when that file is absent; the
		// module file is rewritten with the text after the marker. For example,
		// A<!--common_separator_local-->B gives common A and module B.
		final String separator = "<!--common_separator_local-->";
		File modulePhpFile = FileSystemUtil.modulePhpFile(templateDirectory.getAbsolutePath(),
				moduleID);
		String modulePhpFileContent = FileUtils.readFileToString(modulePhpFile,
				SystemUtils.FILE_ENCODING);
		File moduleCommonPhpFile = FileSystemUtil.moduleCommonPhpFile(templateDirectory);
		// The marker must be present: without it indexOf returns -1 and substring(0, -1) throws
		// StringIndexOutOfBoundsException before any file is written.
		int splitPosition = modulePhpFileContent.indexOf(separator);
		String moduleCommonPhpFileContent = modulePhpFileContent.substring(0, splitPosition);
		String realModulePhpFileContent = modulePhpFileContent.substring(splitPosition
				+ separator.length());
		if (!moduleCommonPhpFile.exists()) {
			FileUtils.writeStringToFile(moduleCommonPhpFile, moduleCommonPhpFileContent,
					SystemUtils.FILE_ENCODING);
		}
		// append false overwrites the module file, dropping the marker and everything before it.
		FileUtils.writeStringToFile(modulePhpFile, realModulePhpFileContent,
				SystemUtils.FILE_ENCODING, false);

	}



}
