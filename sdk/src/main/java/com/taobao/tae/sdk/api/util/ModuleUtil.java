/*
 * Static helpers for module templates. They classify module IDs and build IDs, CSS class names and
 * paths from them. They locate and refresh system-module metadata in a directory under the user's
 * home. They read the typed parameters (item, rate, coupon, category) of a template and write
 * category choices back to module.xml. They also rewrite image URLs in module CSS. The static
 * initializer fixes the metadata directory and creates it before any method can run. System module
 * lookups go through SystemModuleCache and are filtered by the site's design rules from
 * DesignRuleContainer. The remote system-modules list is mirrored into a per-user JSON file, which
 * is the fallback when the fetch fails. Several helpers memoize values per thread in one shared
 * ThreadLocalContext keyed by plain strings.
 */
package com.taobao.tae.sdk.api.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.taobao.commons.annotation.ReadOnly;
import com.taobao.commons.lang.StringUtil;
import com.taobao.commons.util.message.CallerClassMessage;
import com.taobao.commons.util.thread.ThreadLocalContext;
import com.taobao.commons.validator.ValidationResult;
import com.taobao.commons.validator.ValidationResultStatus;
import com.taobao.commons.validator.ValidationResults;
import com.taobao.commons.validator.Validator;
import com.taobao.tae.design.rules.core.ModuleRuleDO;
import com.taobao.tae.sdk.api.config.Configs;
import com.taobao.tae.sdk.api.design.rule.DesignRuleContainer;
import com.taobao.tae.sdk.api.enums.ModuleType;
import com.taobao.tae.sdk.api.json.CategoryData;
import com.taobao.tae.sdk.api.json.CategoryEntity;
import com.taobao.tae.sdk.api.json.CategoryTree;
import com.taobao.tae.sdk.api.json.ItemRateData;
import com.taobao.tae.sdk.api.json.Layout;
import com.taobao.tae.sdk.api.json.ModuleLayout;
import com.taobao.tae.sdk.api.json.Page;
import com.taobao.tae.sdk.api.json.module.SystemModule;
import com.taobao.tae.sdk.api.json.module.SystemModulesList;
import com.taobao.tae.sdk.api.model.FormType;
import com.taobao.tae.sdk.api.model.ModuleTemplate;
import com.taobao.tae.sdk.api.model.Param;
import com.taobao.tae.sdk.api.model.ParameterType;
import com.taobao.tae.sdk.api.model.Parameters;
import com.taobao.tae.sdk.api.validator.ModuleIDValidator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A util API of {@link ModuleTemplate}. Pay attention to the difference between
 * methods that controls of user name of current thread by special the
 * <code>userNick</code> argument and ones that do not.
 */
public abstract class ModuleUtil {
	/**
	 * CSS class names that mark the module kinds. The prefix constants below are these names with
	 * "-" appended, so USER_MODULE_CLASS_PREFIX is "dshop-um-".
	 */
	public static final String PRIVATE_SYSTEM_MODULE_CLASS_NAME = "tshop-psm";
	public static final String CBRAND_SYSTEM_MODULE_CLASS_NAME = "tb-pbsm";
	public static final String PUBLIC_SYSTEM_MODULE_CLASS_NAME = "tshop-pbsm";
	public static final String PUBLIC_UZ_SYSTEM_MODULE_CLASS_NAME = "tshop-uz";
	public static final String USER_MODULE_CLASS_NAME = "dshop-um";

	/**
	 * 阿里专属的模块id分割符
	 */
	public static final String TAE_MODULE_SEPARATOR = "-_-";
	public static final String TAOBAO_MODULE_CLASS_NAME = "tb-module";
	public static final String AE_MODULE_CLASS_NAME = "module";
	/** AE 端三方模块 **/
	public static final String AE_THIRDPARTY_MODULE_CLASS_NAME = "module-thirdparty";
	public static final String J_TOKEN_SIGN_MODULE_CLASS_NAME = "J_TokenSign";
	public static final String J_CART_PLUGIN_TRIGGER_TAOBAO_CLASS_NAME = "J_CartPluginTrigger";
	public static final String WIDGET_MODULE_CLASS_NAME = "J_TWidget";
	/**
	 * The trailing space makes any selector appended to this prefix a descendant selector of
	 * "#page #content".
	 */
	public static final String MODULE_SELECTOR_PREFIX = "#page #content ";
	public static final String PUBLIC_SYSTEM_MODULE_CLASS_PREFIX = PUBLIC_SYSTEM_MODULE_CLASS_NAME + "-";
	public static final String PUBLIC_UZ_SYSTEM_MODULE_CLASS_PREFIX = PUBLIC_UZ_SYSTEM_MODULE_CLASS_NAME + "-";
	public static final String CBRAND_SYSTEM_MODULE_CLASS_PREFIX = CBRAND_SYSTEM_MODULE_CLASS_NAME + "-";
	/**
	 * Evaluates to "tshop-pbsm-other-". It also starts with PUBLIC_SYSTEM_MODULE_CLASS_PREFIX, so
	 * a prefix test against the shorter constant matches both kinds.
	 */
	public static final String PUBLIC_ERFANG_SYSTEM_MODULE_CLASS_PREFIX = PUBLIC_SYSTEM_MODULE_CLASS_NAME + "-other-";
	public static final String USER_MODULE_CLASS_PREFIX = USER_MODULE_CLASS_NAME + "-";
	/**
	 * These two prefixes are the only ones isValidSystemModuleCssSelector accepts as a system
	 * module CSS selector.
	 */
	public static final String PUBLIC_ALIEXPRESS_SYSTEM_MODULE_CLASS_M_SOP_PREFIX = "m-sop-";
	public static final String PUBLIC_ALIEXPRESS_SYSTEM_MODULE_CLASS_M_O_PREFIX = "m-o-";

	/**
	 * Name of the metadata directory created under the base directory. Each user gets a
	 * subdirectory in it that holds system-modules-list.json and the per-module HTML files.
	 */
	public static final String SYSTEM_MODULES_DIRECTORY_NAME = ".system-modules";
	public static final String SYSTEM_MODULES_LIST_JSON_FILE_NAME = "system-modules-list.json";
	public static final String SYSTEM_MODULES_LIST_LAST_MODIFIED_FILE_NAME = "system-modules-list.lmf";
	/**
	 * Final, but assigned in the static block. It is set even when the directory cannot be
	 * created; that failure is only logged.
	 */
	public static final File SYSTEM_MODULES_META_DIRECTORY;
	/*
	 * package access
	 */
	static final SystemModuleSynchronizator systemModuleSynchronizator = SystemModuleSynchronizator.INSTANCE;
	static final SystemModuleCache systemModuleCache = SystemModuleCache.INSTANCE;
	/**
	 * Per-thread key/value store used as a memo cache by the URL fetch, the date-format,
	 * date-parse and HTML-file helpers. Entries live as long as the thread's context.
	 */
	private static final ThreadLocalContext threadLocalContext = ThreadLocalContext.getSingleton();
	private static final Logger logger = LoggerFactory.getLogger(ModuleUtil.class);
	private static final String SLASH = "/";
	/**
	 * The relative-path token that handleImageURLLine looks for after a CSS url( and replaces.
	 */
	private static final String previousDirectoryPath = "../";
	private static final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;
	@Deprecated
	private static final String systemModuleCssSelectorMappingPath = "/META-INF/config/System-Module-ID-To-Css-Selector-Mapping.properties";
	private static final DesignRuleContainer designRuleContainer = DesignRuleContainer.INSTANCE;
	/**
	 * SimpleDateFormat pattern. The literal T separates date and time, and Z expects a numeric
	 * zone offset such as +0800. Its precision is whole seconds.
	 */
	private static final String SYSTEM_MODULE_LAST_MODIFIED_DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ssZ";

	static {
		// Runs once at class initialization. The base directory is the user home, or the working
		// directory when the home does not exist.
		SYSTEM_MODULES_META_DIRECTORY = new File(getSystemModulesBaseDirectory(), SYSTEM_MODULES_DIRECTORY_NAME);
		String systemModuleMetaDirectoryAbsolutePath = SYSTEM_MODULES_META_DIRECTORY.getAbsolutePath();
		if (SYSTEM_MODULES_META_DIRECTORY.exists()) {
			if (logger.isInfoEnabled()) {
				String message = defaultMessage.getMessage("system.modules.meta.directory.existed",
						new Object[] { systemModuleMetaDirectoryAbsolutePath });
				logger.info(message);
			}
		} else {
			// mkdirs returning false is turned into an IOException, so that both failure kinds
			// reach the same error-logging branch. Class loading still succeeds afterwards.
			boolean success = false;
			try {
				success = SYSTEM_MODULES_META_DIRECTORY.mkdirs();
				if (success == false) {
					throw new IOException();
				}
				if (logger.isInfoEnabled()) {
					String message = defaultMessage.getMessage("system.modules.meta.directory.create.success",
							new Object[] { systemModuleMetaDirectoryAbsolutePath });
					logger.info(message);
				}
			} catch (Exception e) {
				if (logger.isErrorEnabled()) {
					String message = defaultMessage.getMessage("system.modules.meta.directory.create.failed",
							new Object[] { systemModuleMetaDirectoryAbsolutePath });
					logger.error(message, e);
				}
			}
		}
	}

	/*
	 * Module Name Oriented Methods
	 */

	public static final boolean isTaeModule(String moduleID) {
		// isLocalModule runs first, so anything identify throws for an unrecognized ID propagates
		// instead of yielding false. Only after that is the "-_-" separator checked.
		return isLocalModule(moduleID) && moduleID.contains(TAE_MODULE_SEPARATOR);
	}

	/**
	 * Create thirdparty module ID
	 *
	 * @param appName
	 *            app name
	 * @param moduleID
	 *            module ID
	 * @return thirdparty module ID
	 */
	@Nonnull
	public static final String createTaeModuleID(String appName, String moduleID) {
		// Builds "dshop-um-<moduleID>-_-<appName>-_-<templateID>". For moduleID "banner" and
		// appName "shop" the result is "dshop-um-banner-_-shop-_-" plus a new template ID. The
		// prefix check and the separator check are independent. An ID that already contains "-_-"
		// only gains the prefix when it lacks it, and appName is then ignored.
		StringBuilder idBuilder = new StringBuilder();
		if (!StringUtils.startsWith(moduleID, USER_MODULE_CLASS_PREFIX)) {
			idBuilder.append(USER_MODULE_CLASS_PREFIX);
		}
		idBuilder.append(moduleID);
		if (StringUtils.indexOf(moduleID, TAE_MODULE_SEPARATOR) < 0) {
			idBuilder.append(TAE_MODULE_SEPARATOR).append(appName).append(TAE_MODULE_SEPARATOR)
					.append(TemplateUtil.createTemplateID());
		}
		return idBuilder.toString();
	}

	/**
	 * Get app name from the module ID
	 *
	 * @param moduleID
	 *            module ID
	 * @return app name or <code>null</code> if not matched
	 *
	 * @see #getAppDirectory(ModuleTemplate)
	 */
	@Nullable
	public static final String getAppName(String moduleID) {
		if (!isTaeModule(moduleID)) {
			return null;
		}

		// String.split takes a regex, but "-_-" has no metacharacters, so it splits literally. The
		// app name is the second-to-last segment: "dshop-um-banner-_-shop-_-7" splits into three
		// parts and yields "shop".
		String[] parts = moduleID.split(TAE_MODULE_SEPARATOR);
		int length = (parts == null ? 0 : parts.length);
		if (length < 2) {
			return null;
		}

		return parts[length - 2];
	}

	/*
	 * Local Module Oriented Methods
	 */

	/**
	 * Get app Directory of current module in template
	 *
	 * @param module
	 *            module template
	 * @return app Directory or <code>null</code> is not matched
	 * 
	 * @see #getAppName(String)
	 */
	@Nullable
	public static final File getAppDirectory(ModuleTemplate module) {
		// Only TAE modules have an app directory. It is the parent of the module's modules
		// directory.
		if (module == null || !isTaeModule(module.getId())) {
			return null;
		}
		return module.getModulesDirectory().getParentFile();
	}

	/*
	 * System Module Oriented Methods
	 */

	static File getUserSystemModulesMetaDirectory(String userNick) {
		// Each user's metadata lives in a subdirectory named by Configs.getUserNick(userNick)
		// under the shared metadata directory.
		return new File(SYSTEM_MODULES_META_DIRECTORY, Configs.getUserNick(userNick));
	}

	public static File getSystemModulesListJsonFile(String userNick) {
		File userSystemModulesMetaDirectory = getUserSystemModulesMetaDirectory(userNick);
		return new File(userSystemModulesMetaDirectory, SYSTEM_MODULES_LIST_JSON_FILE_NAME);
	}

	public static File getSystemModulesMetaDirectory() {
		return SYSTEM_MODULES_META_DIRECTORY;
	}

	public static boolean cleanUserSystemModulesMetaDirectory(String userNick) {
		File userSystemModulesMetaDirectory = getUserSystemModulesMetaDirectory(userNick);
		return cleanSystemModulesMetaDirectory(userSystemModulesMetaDirectory);
	}

	/**
	 * Deletes recursively with forceDelete. An absent directory counts as success. Only an
	 * IOException from the delete produces false, and it is logged.
	 */
	protected static boolean cleanSystemModulesMetaDirectory(File systemModulesMetaDirectory) {
		boolean success = false;
		if (systemModulesMetaDirectory.exists()) {
			try {
				FileUtils.forceDelete(systemModulesMetaDirectory);
				if (logger.isInfoEnabled()) {
					String message = defaultMessage.getMessage("system.modules.meta.directory.delete.success",
							new Object[] { systemModulesMetaDirectory });
					logger.info(message);
				}
				success = true;
			} catch (IOException e) {
				if (logger.isErrorEnabled()) {
					String message = defaultMessage.getMessage("system.modules.meta.directory.delete.failed",
							new Object[] { systemModulesMetaDirectory });
					logger.error(message, e);
				}
				success = false;
			}
		} else {
			success = true;
		}
		return success;
	}

	/**
	 * Removes the whole metadata directory, which includes every user's subdirectory, not just one
	 * user's files.
	 */
	public static boolean cleanSystemModulesMetaDirectory() {
		return cleanSystemModulesMetaDirectory(SYSTEM_MODULES_META_DIRECTORY);
	}

	protected static File getSystemModulesBaseDirectory() {
		File baseDirectory = new File(SystemUtils.USER_HOME);
		if (!baseDirectory.exists()) {
			baseDirectory = new File(SystemUtils.USER_DIR);
		}
		return baseDirectory;
	}

	/**
	 * Returns the full ID of the system module found by cache lookup. A missing or blank ID is
	 * logged as an error and returned as-is, null included.
	 */
	public static String getSystemModuleID(int applySite, String systemModuleCssSelector) {
		SystemModule systemModule = getSystemModule(applySite, systemModuleCssSelector);
		String systemModuleID = (systemModule == null ? null : systemModule.getModuleID());
		if (StringUtils.isBlank(systemModuleID)) {
			if (logger.isErrorEnabled()) {
				String message = defaultMessage.getMessage("system.module.full.id.not.mapping",
						new Object[] { systemModuleCssSelector });
				logger.error(message);
			}
		}
		return systemModuleID;
	}

	@Nullable
	public static SystemModule getSystemModule(int applySite, String cssSelectorNameOrID) {
		// The user nick comes from the site's default template user first and falls back to the
		// current thread's nick. The cache lookup is keyed by site, nick and the given selector
		// name or ID.
		String userNick = Configs.getSiteTemplateDefaultUserNick(applySite);
		if (userNick == null) {
			userNick = Configs.getUserNick();
		}
		return systemModuleCache.get(applySite, userNick, cssSelectorNameOrID);
	}

	/**
	 * 判断当前模板版型是否支持此系统模块
	 */
	public static boolean isSupportedSystemModule(int applySite, String cssSelectorNameOrID) {
		SystemModule systemModule = getSystemModule(applySite, cssSelectorNameOrID);
		if (systemModule == null) {
			return false;
		}

		// A system module counts as supported when its component ID is a key in the site's module
		// rules map. An ID the cache does not know is unsupported.
		Map<Integer, ModuleRuleDO> moduleRulesMap = designRuleContainer.getModuleRulesMap(applySite);
		return moduleRulesMap.containsKey(systemModule.getComponentID());
	}

	/**
	 * 获取当前模板版型原生提供的组件所对应的系统模块
	 */
	@Nonnull
	public static Map<Integer, SystemModule> getSystemModulesMap(int applySite) {
		// Driven by the site's rules, not by the cache. The result has one entry per rule, keyed
		// by the rule's prototype ID. The value is null when the cache has no module for that ID;
		// that case is logged but still put. The returned map is unmodifiable.
		Map<Integer, ModuleRuleDO> moduleRulesMap = designRuleContainer.getModuleRulesMap(applySite);
		Map<Integer, SystemModule> allSystemModulesMap = systemModuleCache.getSystemModulesMap();
		Map<Integer, SystemModule> systemModulesMap = Maps.newHashMap();
		for (ModuleRuleDO moduleRule : moduleRulesMap.values()) {
			Integer moduleComponentID = moduleRule.getModulePrototypeId();
			SystemModule systemModule = allSystemModulesMap.get(moduleComponentID);
			if (systemModule == null && logger.isErrorEnabled()) {
				String message = defaultMessage.getMessage("system.module.missing",
						new Object[] { moduleComponentID, moduleRule.getModuleName() });
				logger.error(message);
			}
			systemModulesMap.put(moduleComponentID, systemModule);
		}
		return Collections.unmodifiableMap(systemModulesMap);
	}

	/**
	 * 返回支持系统模块的css选择器
	 */
	public static Collection<String> getSystemModuleCssSelectors() {
		return systemModuleCache.getSystemModuleCssSelectorNames();
	}

	/**
	 * 根据当前系统模块ID获取css选择器名称
	 */
	@Nullable
	public static String getSystemModuleCssSelector(int applySite, String systemModuleID) {
		SystemModule systemModule = getSystemModule(applySite, systemModuleID);
		String systemModuleCssSelector = (systemModule == null ? null : systemModule.getCssSelectorName());
		if (StringUtils.isBlank(systemModuleCssSelector)) {
			if (logger.isErrorEnabled()) {
				String message = defaultMessage.getMessage("system.module.id.not.mapping",
						new Object[] { systemModuleID });
				logger.error(message);
			}
		}
		return systemModuleCssSelector;
	}

	/**
	 * system module creation, the directory name equals css selector name
	 *
	 * @return system module directory name
	 *
	 * @see #getSystemModuleCssSelector(int, String)
	 */
	public static String createSystemModuleDirectoryName(int applySite, String systemModuleID) {
		// Returns null, after the error is logged, when the ID maps to no CSS selector.
		return getSystemModuleCssSelector(applySite, systemModuleID);
	}

	/*
	 * user module methods
	 */

	/**
	 * Get CSS class name of current {@link ModuleTemplate}
	 *
	 * @param moduleID
	 *            module name
	 * @return class name
	 * @throws NullPointerException
	 *             if module ID is blank
	 */
	public static String createLocalModuleClassName(String moduleID) throws NullPointerException {
		// Blank IDs throw NullPointerException with a localized message. Adding the prefix is
		// idempotent: "banner" becomes "dshop-um-banner", and "dshop-um-banner" is returned
		// unchanged.
		if (StringUtils.isBlank(moduleID)) {
			throw new NullPointerException(defaultMessage.getMessage("module.id.not.blank", new Object[0]));
		}

		if (moduleID.startsWith(USER_MODULE_CLASS_PREFIX)) {
			return moduleID;
		}
		return USER_MODULE_CLASS_PREFIX + moduleID;
	}

	/**
	 * Get module directory name
	 *
	 * @param moduleID
	 *            module ID
	 * @return module directory name
	 * @throws NullPointerException
	 *             if module ID is blank
	 */
	public static String createLocalModuleDirectoryName(String moduleID) throws NullPointerException {
		return createLocalModuleClassName(moduleID);
	}

	/**
	 * Get class name of current system {@link ModuleTemplate}
	 *
	 * @param systemModuleShortID
	 *            module name
	 * @return class name
	 */
	public static String createSystemModuleClassName(String systemModuleShortID) throws NullPointerException {

		// Unlike the local variant, the prefix is always prepended. "x" becomes "tshop-pbsm-x",
		// and an already-prefixed ID gains a second prefix.
		if (StringUtils.isBlank(systemModuleShortID)) {
			throw new NullPointerException(defaultMessage.getMessage("module.id.not.blank", new Object[0]));
		}
		return PUBLIC_SYSTEM_MODULE_CLASS_PREFIX + systemModuleShortID;
	}

	public static String createClassNameForLocalModuleDiv(String moduleID)
			throws NullPointerException, IllegalArgumentException {
		// Every ERROR-status message from ModuleIDValidator is concatenated, with no separator,
		// into one IllegalArgumentException. Results of other statuses are ignored. The prefix is
		// then always prepended, without the already-prefixed check of createLocalModuleClassName.
		Validator<String, String> validator = new ModuleIDValidator();
		ValidationResults<String> results = validator.validate(moduleID);
		StringBuilder messageBuilder = new StringBuilder();
		for (ValidationResult<String> result : results.getAllResults()) {
			if (ValidationResultStatus.ERROR.equals(result.getStatus())) {
				messageBuilder.append(result.getMessage());
			}
		}
		if (messageBuilder.length() > 0) {
			throw new IllegalArgumentException(messageBuilder.toString());
		}
		return USER_MODULE_CLASS_PREFIX + moduleID;
	}

	public static String createClassSelectorNameForLocalModuleCSSFile(String moduleID)
			throws NullPointerException, IllegalArgumentException {
		// For "banner" this yields ".dshop-um-banner".
		return "." + createClassNameForLocalModuleDiv(moduleID);
	}

	public static String createClassSelectorFullNameForLocalModuleCSSFile(String moduleID)
			throws NullPointerException, IllegalArgumentException {
		// For "banner" this yields "div.dshop-um-banner", a selector that is more specific than
		// the bare class.
		return "div." + createClassNameForLocalModuleDiv(moduleID);
	}

	public static String createModuleCSSRelativePath(String templateDirName, String moduleDirName)
			throws NullPointerException {
		// Uses isEmpty, not isBlank, so whitespace-only names pass. ("tpl", "dshop-um-a") yields
		// "/tpl/modules/dshop-um-a/assets/stylesheets/dshop-um-a.css".
		if (StringUtils.isEmpty(templateDirName) || StringUtils.isEmpty(moduleDirName)) {
			throw new NullPointerException("templateDirName and moduleDirName argument must not be null!");
		}
		StringBuilder cSSRelativePath = new StringBuilder(SLASH).append(templateDirName).append(SLASH)
				.append("modules").append(SLASH).append(moduleDirName).append(SLASH)
				.append("assets").append(SLASH).append("stylesheets")
				.append(SLASH).append(moduleDirName).append(".css");

		return cSSRelativePath.toString();
	}

	public static String handleImageURL(String cssContent, String moduleDirName) {
		StringBuilder handedCSSContent = new StringBuilder();
		// Splits on the platform line separator only; content with other line endings stays one
		// piece. Every piece gets the separator appended again, so the output ends with a
		// separator even if the input did not. split drops trailing empty pieces.
		String[] contentLines = cssContent.split(SystemUtils.LINE_SEPARATOR);
		int length = Array.getLength(contentLines);
		for (int i = 0; i < length; i++) {
			String cssLine = contentLines[i];
			String haneldCSSLine = handleImageURLLine(cssLine, moduleDirName);
			handedCSSContent.append(haneldCSSLine).append(SystemUtils.LINE_SEPARATOR);
		}
		return handedCSSContent.toString();
	}

	public static String handleImageURLLine(String cssLine, String moduleDirName) {
		// The search for "background" and then "url" after it is case-insensitive. Without
		// "background", beginIndex is -1 and containedURL is false, whatever the url search finds.
		String cssLineLowerCase = cssLine.toLowerCase();
		String backgroundName = "background";
		int beginIndex = cssLineLowerCase.indexOf(backgroundName);
		boolean isBackground = beginIndex > -1;
		int urlBeginIndex = cssLineLowerCase.indexOf("url", beginIndex + backgroundName.length());
		boolean containedURL = isBackground && urlBeginIndex > -1;
		StringBuilder cssLineInGlobal = new StringBuilder(cssLine);
		if (containedURL) {
			String searchString = previousDirectoryPath;
			// Only the first "../" at or after the url position is replaced. Indices from the
			// lower-cased copy are used on the original line, which assumes lowering keeps the
			// length. A url with no "../" leaves the line unchanged.
			int searchStringBeginIndex = cssLineInGlobal.indexOf(searchString, urlBeginIndex);
			if (searchStringBeginIndex < 0) {
				return cssLine;
			}
			int searchStringEndIndex = searchStringBeginIndex + searchString.length();
			// Example with moduleDirName "m": "background: url(../images/a.png)" becomes
			// "background: url(../../modules/m/assets/images/a.png)".
			String replacement = replaceImageURL(moduleDirName);
			cssLineInGlobal = cssLineInGlobal.replace(searchStringBeginIndex, searchStringEndIndex, replacement);
		}
		return cssLineInGlobal.toString();
	}

	/**
	 * Builds "../../modules/<moduleDirName>/assets/", the text that replaces a single "../" in a
	 * module's CSS.
	 */
	private static String replaceImageURL(String moduleDirName) {
		return new StringBuilder().append(previousDirectoryPath).append(previousDirectoryPath)
				.append("modules").append(SLASH).append(moduleDirName).append(SLASH)
				.append("assets").append(SLASH).toString();
	}

	/*
	 * common methods
	 */

	public static ModuleType identify(String moduleID) throws NullPointerException, IllegalArgumentException {
		return DefaultModuleTypeIdentifier.INSTANCE.identify(moduleID);
	}

	public static boolean isSystemModule(int applySite, String moduleID) throws NullPointerException {
		// In SDK mode an ID of SYSTEM type must also resolve through the cache for the site.
		// getSystemModuleID logs an error when it does not, and the method then returns false.
		// Outside SDK mode the type check alone decides.
		boolean isSystemModule = isSystemModule(moduleID);
		if (isSystemModule && Configs.isSdkMode()) {
			return getSystemModuleID(applySite, moduleID) != null;
		}
		return isSystemModule;
	}

	public static boolean isSystemModule(String moduleID) throws NullPointerException {
		ModuleType type = identify(moduleID);
		boolean isSystemModule = ModuleType.SYSTEM.equals(type);
		return isSystemModule;
	}

	public static boolean isLocalModule(String moduleID) throws NullPointerException {
		ModuleType type = identify(moduleID);
		return ModuleType.LOCAL.equals(type);
	}

	public static String getSelectorName(List<String> selector) {
		StringBuilder selectorNameBuilder = new StringBuilder();
		// Blank elements are skipped and the others trimmed and joined with single spaces.
		// ["#page", " ", " .a "] becomes "#page .a". A null list throws NullPointerException in
		// the loop.
		for (String selectorElement : selector) {
			if (StringUtils.isNotBlank(selectorElement)) {
				String trimedSelectorElement = selectorElement.trim();
				selectorNameBuilder.append(trimedSelectorElement).append(" ");
			}
		}
		return selectorNameBuilder.toString().trim();
	}

	/*
	 * parameters oriented methods
	 */

	/**
	 * item parameter methods
	 */

	public static boolean isItemParameter(@Nonnull Param parameter) {
		// Checks null despite @Nonnull. Both the form type and the parameter type must match; the
		// item rate and coupon checks below follow the same pattern.
		if (parameter == null) {
			return false;
		}
		return FormType.ITEM_FORM.equals(parameter.getFormType()) && ParameterType.ITEM.equals(parameter.getPtype());
	}

	public static boolean isItemRateParameter(@Nonnull Param parameter) {
		if (parameter == null) {
			return false;
		}
		return FormType.ITEM_RATE_FORM.equals(parameter.getFormType()) && ParameterType.ITEMRATE.equals(parameter.getPtype());
	}

	/** A content (CMS) class parameter: the parameter types of module.xml have none, so no parameter is one. */
	public static boolean isContentClassParam(Param parameter) {
		return false;
	}

	/** A content (CMS) parameter: the parameter types of module.xml have none, so no parameter is one. */
	public static boolean isContentParameter(Param parameter) {
		return false;
	}

	public static boolean isCouponParameter(@Nonnull Param parameter) {
		if (parameter == null) {
			return false;
		}
		return FormType.COUPON_FORM.equals(parameter.getFormType()) && ParameterType.COUPON.equals(parameter.getPtype());
	}

	/**
	 * Get <code>item</code> parameter by special parameter name
	 *
	 * @param moduleTemplate
	 *            module template
	 * @param itemParamName
	 *            special parameter name
	 * @return <code>item</code> parameter or <code>null</code> if it mismatch
	 */
	@Nullable
	public static Param getItemParameter(ModuleTemplate moduleTemplate, String itemParamName) {
		// moduleTemplate must not be null. The named parameter is returned only if it is an item
		// parameter; a parameter of another type gives null, the same as a missing name.
		Parameters parameters = moduleTemplate.getParameters();
		if (parameters == null) {
			return null;
		}
		Map<String, Param> paramsMap = parameters.getParamsMap();
		Param param = paramsMap.get(itemParamName);
		if (param != null && isItemParameter(param)) {
			return param;
		}
		return null;
	}

	/**
	 * Get <code>item</code> parameter {@link Map} whose keys are
	 * {@link Param#getName() parameter name} and whose values are
	 * {@link Param parameter}.
	 *
	 * @param moduleTemplate
	 *            module template
	 * @return read-only {@link Map}
	 */
	@Nonnull
	@ReadOnly
	public static Map<String, Param> getItemParametersMap(ModuleTemplate moduleTemplate) {
		Parameters parameters = moduleTemplate.getParameters();
		if (parameters == null) {
			return Collections.emptyMap();
		}
		Map<String, Param> paramsMap = parameters.getParamsMap();
		// A LinkedHashMap keeps paramsMap's iteration order. Keys are taken from param.getName()
		// rather than from the source map's key.
		Map<String, Param> itemParametersMap = Maps.newLinkedHashMap();
		for (Map.Entry<String, Param> paramEntry : paramsMap.entrySet()) {
			Param param = paramEntry.getValue();
			if (isItemParameter(param)) {
				itemParametersMap.put(param.getName(), param);
			}
		}
		return Collections.unmodifiableMap(itemParametersMap);
	}

	/**
	 * Get unique item ids from CSV item IDs
	 *
	 * @param itemParameter
	 *            item parameter
	 * @return read-only {@link Set} maybe empty
	 */
	@Nonnull
	@ReadOnly
	public static Set<String> getChosenItemIDsSet(Param itemParameter) {
		if (!isItemParameter(itemParameter)) {
			return Collections.emptySet();
		}
		// The value is treated as CSV. Duplicates and non-numeric entries are dropped, and
		// first-occurrence order is kept: "12,abc,12,7" yields {12, 7}. A parameter of another
		// type gives an empty set.
		String chosenItemIDsCSV = itemParameter.getValue();
		List<String> chosenItemIDsList = StringUtil.toList(chosenItemIDsCSV, ",");
		Set<String> chosenItemIDsSet = Sets.newLinkedHashSet();
		for (String chosenItemID : chosenItemIDsList) {
			if (!chosenItemIDsSet.contains(chosenItemID) && StringUtils.isNumeric(chosenItemID)) {
				chosenItemIDsSet.add(chosenItemID);
			}
		}
		return Collections.unmodifiableSet(chosenItemIDsSet);
	}

	/**
	 * rate parameter methods
	 */
	@Nullable
	public static Param getItemRateParameter(ModuleTemplate moduleTemplate, String itemRateParamName) {
		Parameters parameters = moduleTemplate.getParameters();
		if (parameters == null) {
			return null;
		}
		Map<String, Param> paramsMap = parameters.getParamsMap();
		Param param = paramsMap.get(itemRateParamName);
		if (param != null && isItemRateParameter(param)) {
			return param;
		}
		return null;
	}

	/**
	 * coupon parameter methods
	 */
	@Nullable
	public static Param getCouponParameter(ModuleTemplate moduleTemplate, String couponParamName) {
		Parameters parameters = moduleTemplate.getParameters();
		if (parameters == null) {
			return null;
		}
		Map<String, Param> paramsMap = parameters.getParamsMap();
		Param param = paramsMap.get(couponParamName);
		if (param != null && isCouponParameter(param)) {
			return param;
		}
		return null;
	}

	/**
	 * Get unique coupon ids from CSV coupon IDs
	 * 
	 * @param couponParameter
	 *            coupon parameter
	 * @return read-only {@link Set} maybe empty
	 */
	@Nonnull
	@ReadOnly
	public static Set<String> getChosenCouponIDsSet(Param couponParameter) {
		if (!isCouponParameter(couponParameter)) {
			return Collections.emptySet();
		}
		String chosenCouponIDsCSV = couponParameter.getValue();
		List<String> chosenCouponIDsList = StringUtil.toList(chosenCouponIDsCSV, ",");
		Set<String> chosenCouponIDsSet = Sets.newLinkedHashSet();
		for (String chosenCouponID : chosenCouponIDsList) {
			if (!chosenCouponIDsSet.contains(chosenCouponID) && StringUtils.isNumeric(chosenCouponID)) {
				chosenCouponIDsSet.add(chosenCouponID);
			}
		}
		return Collections.unmodifiableSet(chosenCouponIDsSet);
	}

	/**
	 * Query selected items and their rates
	 *
	 * @param itemRateParameter
	 *            item rate parameter
	 * @return read-only {@link Map} data
	 */
	@Nonnull
	@ReadOnly
	public static Map<Long, List<ItemRateData.Comment>> querySelectedItemsAndRates(Param itemRateParameter) {
		if (!isItemRateParameter(itemRateParameter)) {
			return Collections.emptyMap();
		}
		// Parses the value as a JSON array of ItemRateData. A later entry with the same itemId
		// replaces the comments, but the key keeps its first position. Null comments become an
		// empty list. A blank value or a null parse result gives an empty map.
		Map<Long, List<ItemRateData.Comment>> result = new LinkedHashMap<Long, List<ItemRateData.Comment>>();
		String itemsRatesJsonContent = itemRateParameter.getValue();
		if (StringUtils.isNotBlank(itemsRatesJsonContent)) {
			List<ItemRateData> itemRates = JacksonUtil.parseList(itemsRatesJsonContent, ItemRateData.class);
			if (itemRates != null) {
				for (ItemRateData itemRate : itemRates) {
					List<ItemRateData.Comment> comments = itemRate.getComments();
					if (comments == null) {
						comments = Collections.emptyList();
					}
					result.put(itemRate.getItemId(), comments);
				}
			}
		}
		return result;

	}

	/**
	 * category parameter methods
	 */
	@Nonnull
	public static List<CategoryData> loadCategoryData(ModuleTemplate moduleTemplate, String categoryParameterName) {
		// getCategoryParameter returns null when the name is missing or of the wrong type, and the
		// overload below maps that to an empty list.
		Param categoryParameter = getCategoryParameter(moduleTemplate, categoryParameterName);
		return loadCategoryData(categoryParameter);
	}

	/**
	 * Load {@link List} of {@link CategoryData} from category parameter
	 * 
	 * @param categoryParameter
	 *            category parameter
	 * @return A readable-writable {@link List} of {@link CategoryData}
	 */
	@Nonnull
	public static List<CategoryData> loadCategoryData(Param categoryParameter) {
		// A mismatch returns an immutable empty list. Otherwise a LinkedList is returned that the
		// caller may change.
		if (categoryParameter == null || !isCategoryParam(categoryParameter)) {
			return Collections.emptyList();
		}
		List<CategoryData> categories = Lists.newLinkedList();
		try {
			String categoryData = categoryParameter.getValue();
			if (StringUtils.isNotBlank(categoryData)) {
				// Expects a JSON array of objects with string fields "rid" and "childIds".
				// List.class yields untyped maps, so a non-string value throws ClassCastException
				// at the assignment. The catch below logs that and returns the records read so
				// far.
				List<Map<String, String>> catagoryDataMapsList = JacksonUtil.parse(categoryData, List.class);
				for (Map<String, String> catagoryDataMap : catagoryDataMapsList) {
					String rid = catagoryDataMap.get("rid");
					String childIds = catagoryDataMap.get("childIds");
					CategoryData category = new CategoryData();
					category.setRid(rid);
					category.setChildIds(childIds);
					categories.add(category);
				}
			}
		} catch (Exception e) {
			if (logger.isInfoEnabled()) {
				logger.error(e.getMessage(), e);
			}
		}
		return categories;
	}

	public static Map<String, Param> getCategoryParametersMap(ModuleTemplate moduleTemplate) {
		Map<String, Param> categoryParametersMap = Maps.newHashMap();
		try {
			// A later parameter with the same name replaces an earlier one. An exception while
			// iterating is logged and the partial map is returned.
			for (Param param : moduleTemplate.getAllParamsList()) {
				if (isCategoryParam(param)) {
					categoryParametersMap.put(param.getName(), param);
				}
			}
		} catch (Exception e) {
			if (logger.isInfoEnabled()) {
				logger.error(e.getMessage(), e);
			}
		}
		return categoryParametersMap;
	}

	public static Map<String, String> getSelectedCategoryTreeJSONDataMap(ModuleTemplate moduleTemplate) {
		// Maps each category parameter's name to its tree JSON, built by loadCategoryData and
		// toCategroyTreeJSONData.
		Map<String, Param> categoryParametersMap = getCategoryParametersMap(moduleTemplate);
		Map<String, String> selectedCategoryTreeJSONDataMap = Maps.newHashMap();
		for (Param categoryParam : categoryParametersMap.values()) {
			String paramName = categoryParam.getName();
			List<CategoryData> categoryDataList = loadCategoryData(categoryParam);
			String categoryTreeJSON = toCategroyTreeJSONData(categoryDataList, paramName);
			selectedCategoryTreeJSONDataMap.put(paramName, categoryTreeJSON);
		}
		return selectedCategoryTreeJSONDataMap;
	}

	public static Map<String, CategoryWrapper> getChosenCategoriesMap(ModuleTemplate moduleTemplate) {
		// Like getSelectedCategoryTreeJSONDataMap, but each value also carries the count from
		// calculateChosenCategoriesCount.
		Map<String, Param> categoryParametersMap = getCategoryParametersMap(moduleTemplate);
		Map<String, CategoryWrapper> chosenCategoriesMap = Maps
				.newHashMapWithExpectedSize(categoryParametersMap.size());
		for (Param categoryParam : categoryParametersMap.values()) {
			String paramName = categoryParam.getName();
			List<CategoryData> categoryDataList = loadCategoryData(categoryParam);
			CategoryWrapper categoryWrapper = new CategoryWrapper();
			int chosedCount = calculateChosenCategoriesCount(categoryDataList);
			categoryWrapper.setChosedCount(chosedCount);
			String categoryTreeJSON = toCategroyTreeJSONData(categoryDataList, paramName);
			categoryWrapper.setJsonContent(categoryTreeJSON);
			chosenCategoriesMap.put(paramName, categoryWrapper);
		}
		return chosenCategoriesMap;
	}

	public static int calculateChosenCategoriesCount(List<CategoryData> categoryDataList) {
		if (CollectionUtils.isEmpty(categoryDataList)) {
			return 0;
		}
		// Each record counts once for its root, plus once for every non-blank numeric child ID.
		// Records with childIds "3,4" and "x,5" count 2 + 2 + 1 = 5. StringUtils.split drops empty
		// tokens and returns null for null input, which the check skips.
		int count = categoryDataList.size();
		for (CategoryData categoryData : categoryDataList) {
			String childIds = categoryData.getChildIds();
			String[] childIdsArray = StringUtils.split(childIds, ",");
			if (childIdsArray != null) {
				for (String childId : childIdsArray) {
					if (StringUtils.isNotBlank(childId) && StringUtils.isNumeric(childId)) {
						count++;
					}
				}
			}
		}
		return count;
	}

	/**
	 * Convert {@link List} of {@link CategoryData} to {@link String} with JSON
	 * format
	 *
	 * @param categoryDataList
	 *            category data list
	 * @return {@link CategoryTree} with JSON format maybe be empty
	 */
	@Nonnull
	public static String toCategroyTreeJSONData(List<CategoryData> categoryDataList, String paramName) {
		CategoryTree categoryTree = toCategroyTree(categoryDataList, paramName);
		String categoryTreeJSONData = null;
		try {
			// If serialization fails, the error is logged and an empty tree carrying only the
			// parameter name is serialized instead. That second toJSON call is outside the try, so
			// its exception reaches the caller.
			categoryTreeJSONData = JacksonUtil.toJSON(categoryTree);
		} catch (Exception e) {
			if (logger.isInfoEnabled()) {
				logger.error(e.getMessage(), e);
			}
			categoryTree = toDefaultCategoryTree(paramName);
			categoryTreeJSONData = JacksonUtil.toJSON(categoryTree);
		}
		return categoryTreeJSONData;
	}

	/**
	 * Convert {@link List} of {@link CategoryData} to {@link CategoryTree}
	 *
	 * @param categoryDataList
	 *            category data list
	 * @param paramName
	 *            category parameter name
	 * @return {@link CategoryTree} maybe be empty
	 */
	@Nonnull
	public static CategoryTree toCategroyTree(List<CategoryData> categoryDataList, String paramName) {
		// The tree's trigger is the parameter name, and its value starts as an empty list. Null
		// entities from toCategoryEntity are left out.
		CategoryTree categoryTree = toDefaultCategoryTree(paramName);
		if (CollectionUtils.isNotEmpty(categoryDataList)) {
			List<CategoryEntity> categoryEntitiesList = Lists.newArrayListWithExpectedSize(categoryDataList.size());
			for (CategoryData categoryData : categoryDataList) {
				CategoryEntity categoryEntity = toCategoryEntity(categoryData);
				if (categoryEntity != null) {
					categoryEntitiesList.add(categoryEntity);
				}
			}
			categoryTree.setValue(categoryEntitiesList);
		}
		return categoryTree;
	}

	@Nonnull
	protected static CategoryTree toDefaultCategoryTree(String paramName) {
		CategoryTree categoryTree = new CategoryTree();
		categoryTree.setTrigger(paramName);
		categoryTree.setValue(Collections.<CategoryEntity>emptyList());
		return categoryTree;
	}

	/**
	 * Convert {@link CategoryData} to {@link CategoryEntity}
	 *
	 * @param categoryData
	 *            category data
	 * @return {@link CategoryEntity} of {@code null} if given
	 *         {@link CategoryData} is {@code null}
	 */
	@Nullable
	public static CategoryEntity toCategoryEntity(CategoryData categoryData) {
		if (categoryData == null) {
			return null;
		}
		CategoryEntity categoryEntity = new CategoryEntity();
		// The children list is fetched before filling and mutated in place, so this needs
		// getChildren to return the entity's own mutable list.
		List<CategoryEntity> children = categoryEntity.getChildren(); // maybe empty list
		String id = categoryData.getRid();
		categoryEntity.setId(id);

		String childIDsCSV = categoryData.getChildIds();
		// The child IDs pass through a HashSet, so duplicates collapse and hash order replaces CSV
		// order. "5,3,5" yields two children, 5 and 3, in unspecified order.
		Set<String> childIDsSet = Sets.newHashSet(StringUtil.toList(childIDsCSV, ","));
		for (String childID : childIDsSet) {
			CategoryEntity childCategoryEntity = new CategoryEntity();
			childCategoryEntity.setId(childID);
			children.add(childCategoryEntity);
		}
		return categoryEntity;
	}

	/**
	 * Get category parameter by special parameter name
	 *
	 * @param categoryParameterName
	 *            special parameter name
	 * @return category parameter or <code>null</code> if it mismatch
	 */
	@Nullable
	public static Param getCategoryParameter(ModuleTemplate moduleTemplate, String categoryParameterName) {
		// A null template or a blank name returns null before the parameter list is read.
		if (moduleTemplate == null || StringUtils.isBlank(categoryParameterName)) {
			return null;
		}
		Param categoryParameter = null;
		List<Param> paramsList = moduleTemplate.getAllParamsList();
		if (!paramsList.isEmpty()) {
			// The loop does not stop at a match. The last parameter with the name decides: if it
			// is not a category parameter, the result is null even when an earlier one was.
			for (Param param : paramsList) {
				String paramName = param.getName();
				if (paramName.equals(categoryParameterName)) {
					if (isCategoryParam(param)) {
						categoryParameter = param;
					} else {
						categoryParameter = null;
					}
				}
			}
		}
		return categoryParameter;
	}

	/**
	 * Dereferences its argument, so a null parameter throws NullPointerException, unlike the item,
	 * rate and coupon checks.
	 */
	public static boolean isCategoryParam(Param categoryParameter) {
		return FormType.CATEGORY_FORM.equals(categoryParameter.getFormType())
				&& ParameterType.CATEGORY.equals(categoryParameter.getPtype());
	}

	@Nonnull
	public static CategoryTree parseCategoryTree(String categoryTreeJSONData) {
		// Any parse failure yields a new, empty CategoryTree. Its trigger is then unset, and
		// saveCategoryData finds no parameter for it and returns false.
		CategoryTree categoryTree = null;
		try {
			categoryTree = JacksonUtil.parse(categoryTreeJSONData, CategoryTree.class);
		} catch (Exception e) {
			categoryTree = new CategoryTree();
		}
		return categoryTree;
	}

	/**
	 * Parses the tree and finds the category parameter named by its trigger. Each entity and its
	 * children become a rid/childIds CSV record, the records are serialized into the parameter's
	 * value, and the template is rewritten to module.xml. Returns true only after writeModule
	 * completes; any exception is logged and gives false.
	 */
	public static boolean saveCategoryData(ModuleTemplate moduleTemplate, String categoryTreeJSONData) {
		boolean success = false;
		try {
			CategoryTree categoryTree = parseCategoryTree(categoryTreeJSONData);
			String categoryParameterName = categoryTree.getTrigger();
			Param categoryParameter = getCategoryParameter(moduleTemplate, categoryParameterName);
			if (categoryParameter != null) {
				List<CategoryEntity> categoryEntitiesList = categoryTree.getValue();
				// A tree whose value list is null throws here, and the outer catch turns that into
				// false.
				List<CategoryData> categories = Lists.newArrayListWithCapacity(categoryEntitiesList.size());

				for (CategoryEntity categoryEntity : categoryEntitiesList) {
					List<String> childrenIdsList = Lists.newLinkedList();
					for (CategoryEntity childCategoryEntity : categoryEntity
							.getChildren()) {
						childrenIdsList.add(childCategoryEntity.getId());
					}
					String id = categoryEntity.getId();
					String childrenIds = StringUtil.toCSV(childrenIdsList);

					CategoryData category = new CategoryData();
					category.setRid(id);
					category.setChildIds(childrenIds);
					categories.add(category);
				}
				File moduleDescriptor = new File(moduleTemplate.getModuleDirectoryAbsolutePath(),
						"module.xml");
				String formatedCategoryJSONData = JacksonUtil.toJSON(categories);
				// The in-memory parameter is updated before the file write, so after a write
				// failure the template already holds the new value.
				categoryParameter.setValue(formatedCategoryJSONData);
				TemplateUtil.writeModule(moduleTemplate, moduleDescriptor);
				success = true;
			}
		} catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error(e.getMessage(), e);
			}
		}
		return success;
	}

	public static String getModuleJavaScriptContent(File moduleDirectory) throws NullPointerException {
		String moduleJavaScriptContent = null;
		// Returns null when the directory or the script file is missing or reading fails. A null
		// directory throws NullPointerException.
		if (moduleDirectory.exists()) {
			File moduleJavaScriptFile = FileSystemUtil.moduleJavaScriptFile(moduleDirectory);
			if (moduleJavaScriptFile.exists()) {
				try {
					moduleJavaScriptContent = FileUtils.readFileToString(moduleJavaScriptFile,
							SystemUtils.FILE_ENCODING);
				} catch (IOException e) {
					if (logger.isErrorEnabled()) {
						String message = defaultMessage.getMessage("module.js.file.read.failed",
								new Object[] { moduleJavaScriptFile.getAbsolutePath() });
						logger.error(message, e);
					}
				}
			}
		}
		return moduleJavaScriptContent;
	}

	public static Set<String> getModuleIDsSet(String templateDirectoryAbsolutePath) throws NullPointerException {
		// Collects the module IDs used by every JSON page that PageUtil finds in the template
		// directory.
		Set<File> jsonFilesSet = PageUtil.getJSONPagesSet(templateDirectoryAbsolutePath);
		return getModuleIDsSet(jsonFilesSet.toArray(new File[0]));
	}

	@Nullable
	public static String getSystemModulesListJsonContent(String userNick) {
		// Fetches the list from the user's sync URL and reads the local copy. The local read
		// returns an empty string on failure and never null, so the equals call below cannot
		// throw. Remote content is returned as fetched, even when empty, after the local file has
		// been brought in line with it.
		String url = Configs.getSystemModulesListSyncURL(userNick);
		String systemModulesListJsonContent = getHttpContent(url);
		File systemModulesListJsonFile = getSystemModulesListJsonFile(userNick);
		String systemModulesListJsonContentFromLocalFile = getLocalCacheFileContent(systemModulesListJsonFile);
		if (systemModulesListJsonContent == null) {
			// The remote content is unavailable, so the cached file is used as it is.
			return StringUtils.isNotEmpty(systemModulesListJsonContentFromLocalFile)
					? systemModulesListJsonContentFromLocalFile : null;
		}
		if (!systemModulesListJsonContentFromLocalFile.equals(systemModulesListJsonContent)) {
			// 网络上这个文件发生变化，则更新本地文件
			writeLocalCacheFileContent(systemModulesListJsonFile, systemModulesListJsonContent);
		}
		return systemModulesListJsonContent;
	}

    /**
     * Loads through HttpClientUtil. Every exception is swallowed, so failure gives null. There is
     * no per-thread caching or trimming here, unlike the two-argument overload; closeQuietly
     * accepts a null stream.
     */
    public static String getHttpContent(String url){
        String content = null;
        InputStream inputStream = null;
        try {
            inputStream = HttpClientUtil.loadResource(url);
            content= IOUtils.toString(inputStream,SystemUtils.FILE_ENCODING);

        } catch (Exception ignored){

        }finally {
            IOUtils.closeQuietly(inputStream);
        }

        return content;
    }
	/**
	 * Write failures are logged, not thrown. FileUtils.write creates missing parent directories,
	 * so a user's subdirectory appears on the first write.
	 */
	protected static void writeLocalCacheFileContent(File file, String content) {
		try {
			FileUtils.write(file, content, SystemUtils.FILE_ENCODING);
		} catch (IOException e) {
			if (logger.isErrorEnabled()) {
				String message = defaultMessage.getMessage("write.local.cache.file.failed", new Object[] { file });
				logger.error(message, e);

			}
		}
	}

	@Nonnull
	protected static String getLocalCacheFileContent(File file) {
		// Never returns null: any IOException leaves the empty-string default in place. The true
		// flag passed to ResourceFilesCache.read is used as it stands.
		String content = "";
		try {
			byte[] contentBytesArray = ResourceFilesCache.read(file, true);
			content = new String(contentBytesArray, SystemUtils.FILE_ENCODING);
		} catch (IOException e) {
			if (logger.isErrorEnabled()) {
				String message = defaultMessage.getMessage("read.local.cache.file.failed", new Object[] { file });
				logger.error(message, e);
			}
		}
		return content;
	}

	protected static String getHttpContent(String url, String errorMessageKey) {
		// Memoized per thread, keyed by the URL itself. Successful fetches are cached, trimmed
		// content and empty results included. Failures are not cached, so every call retries. An
		// error is logged only when errorMessageKey is not blank.
		String content = (String) threadLocalContext.get(url);
		if (content == null) {
			try {
				URL parsedUrl = new URL(url);
				InputStream inputStream = parsedUrl.openStream();
				try {
					content = IOUtils.toString(inputStream, SystemUtils.FILE_ENCODING);
				} finally {
					IOUtils.closeQuietly(inputStream);
				}
				if (StringUtils.isNotBlank(content)) {
					content = content.trim();
				}
				threadLocalContext.set(url, content);
			} catch (Exception e) {
				if (logger.isErrorEnabled() && StringUtils.isNotBlank(errorMessageKey)) {
					String message = defaultMessage.getMessage(errorMessageKey,
							new Object[] { url, e.getMessage() });
					logger.error(message);
				}
			}
		}
		return content;
	}

	@Nonnull
	static DateFormat getSystemModuleLastModifiedDateFormat() {
		// SimpleDateFormat is not thread-safe, so each thread keeps its own instance in the thread
		// context, keyed by the pattern string.
		DateFormat dateFormat = (DateFormat) threadLocalContext.get(SYSTEM_MODULE_LAST_MODIFIED_DATE_PATTERN);
		if (dateFormat == null) {
			dateFormat = new SimpleDateFormat(SYSTEM_MODULE_LAST_MODIFIED_DATE_PATTERN);
			threadLocalContext.set(SYSTEM_MODULE_LAST_MODIFIED_DATE_PATTERN, dateFormat);
		}
		return dateFormat;
	}

	/**
	 * Writes the fetched HTML into the user's per-module file and sets its modification time to
	 * the remote last-modified value. isSystemModuleModified later compares exactly those two
	 * timestamps.
	 */
	private static void synchronizeSystemModuleInfoFileSystem(String userNick, SystemModule systemModule,
			String systemModuleHtmlContent) {
		File systemModuleHtmlFile = getSystemModuleHtmlFile(userNick, systemModule);
		writeLocalCacheFileContent(systemModuleHtmlFile, systemModuleHtmlContent);
		Date lastModifiedDate = parseSystemModuleLastModifiedDate(systemModule.getLastModified());
		setSystemModuleHtmlFileLastModified(systemModuleHtmlFile, lastModifiedDate);
	}

	public static String getSystemModuleHtmlContent(String userNick, SystemModule systemModule) {
		String domURL = systemModule.getDomURL();
		// Fetched with the swallowing overload, so failure gives null, and unescapeHtml passes
		// null through. The userNick argument plays no part in the result.
		String content = getHttpContent(domURL);
		content = StringEscapeUtils.unescapeHtml(content);
		return content;
	}

	protected static void setSystemModuleHtmlFileLastModified(File systemModuleHtmlFile, Date lastModifiedDate) {
		// Does nothing when the file is missing or the date failed to parse, so the file keeps its
		// write time.
		if (systemModuleHtmlFile == null || !systemModuleHtmlFile.exists() || lastModifiedDate == null) {
			return;
		}
		long lastModified = lastModifiedDate.getTime();
		systemModuleHtmlFile.setLastModified(lastModified);
	}

	protected static boolean isSystemModuleModified(String userNick, SystemModule systemModule) {
		// Starts from "modified". A missing file and a blank or unparsable remote value all count
		// as modified. Otherwise the remote time is compared with the file's mtime to the
		// millisecond; the pattern has second precision, so both are whole seconds when set by
		// setSystemModuleHtmlFileLastModified.
		boolean modified = true;
		File systemModuleHtmlFile = getSystemModuleHtmlFile(userNick, systemModule);
		if (systemModuleHtmlFile != null && systemModuleHtmlFile.exists()) {
			String lastModifiedValueFromRemote = systemModule.getLastModified();
			Date lastModifiedDate = StringUtils.isBlank(lastModifiedValueFromRemote) ? null
					: parseSystemModuleLastModifiedDate(lastModifiedValueFromRemote);
			if (lastModifiedDate != null) {
				long lastModifiedFromRemote = lastModifiedDate.getTime();
				long lastModifiedFromLocal = systemModuleHtmlFile.lastModified();
				modified = (lastModifiedFromRemote != lastModifiedFromLocal);
			}
		}
		return modified;
	}

	static Date parseSystemModuleLastModifiedDate(String lastModifiedValue) {
		// Memoized per thread, keyed by the raw string. A parse failure is logged and not cached,
		// and null is returned.
		Date date = (Date) threadLocalContext.get(lastModifiedValue);
		if (date == null) {
			DateFormat dateFormat = getSystemModuleLastModifiedDateFormat();
			try {
				date = dateFormat.parse(lastModifiedValue);
				threadLocalContext.set(lastModifiedValue, date);
			} catch (ParseException e) {
				if (logger.isErrorEnabled()) {
					logger.error(e.getMessage(), e);
				}
			}
		}
		return date;
	}

	/**
	 * Get system module HTML file by system module ID
	 *
	 * @param systemModuleID
	 *            system module ID
	 * @return Module's HTML file
	 */
	@Nullable
	public static File getSystemModuleHtmlFile(String systemModuleID) {
		// Unlike the two-argument overload, this resolves to the root of the shared metadata
		// directory, not a user's subdirectory. A blank ID gives null.
		if (StringUtils.isBlank(systemModuleID)) {
			return null;
		}
		File moduleHtmlFile = new File(SYSTEM_MODULES_META_DIRECTORY, systemModuleID.concat(".html"));
		return moduleHtmlFile;
	}

	/**
	 * Get system module HTML file by system module
	 *
	 * @param systemModule
	 *            special system module
	 * @return Module's HTML file
	 */
	@Nullable
	public static File getSystemModuleHtmlFile(String userNick, SystemModule systemModule) {
		if (systemModule == null) {
			return null;
		}
		String moduleID = systemModule.getModuleID();
		// The per-thread cache key combines the user and the module ID. The same
		// ThreadLocalContext also holds URLs, date strings and the date pattern as keys, so all
		// these keys share one namespace.
		String cacheKey = Configs.getUserNick(userNick) + SLASH + moduleID;
		File moduleHtmlFile = (File) threadLocalContext.get(cacheKey);
		if (moduleHtmlFile == null) {
			File userSystemModulesMetaDirectory = getUserSystemModulesMetaDirectory(userNick);
			// The file is in the user's subdirectory and named "<moduleID>.html". It is computed
			// once per thread and key, then served from the thread context.
			moduleHtmlFile = new File(userSystemModulesMetaDirectory, moduleID + ".html");
			threadLocalContext.set(cacheKey, moduleHtmlFile);
		}
		return moduleHtmlFile;
	}

	/*
	 * protected methods
	 */

	/**
	 * @return {@link List} of {@link SystemModule system moudles}.
	 */
	@Nonnull
	protected static List<SystemModule> getDesignRulesSupportedSystemModulesList(int siteID,
																				 SystemModulesList source) {
		// Keeps only the modules whose component ID has a rule for the site. Each kept module is
		// cloned before setApplySite, so the source list's entries are not changed.
		List<SystemModule> supportedSystemModulesList = Lists.newArrayList();
		Map<Integer, ModuleRuleDO> moduleRulesMap = designRuleContainer.getModuleRulesMap(siteID);
		for (SystemModule systemModule : source.getSystemModulesList()) {
			int systemModuleComponentID = systemModule.getComponentID();
			if (moduleRulesMap.containsKey(systemModuleComponentID)) {
				SystemModule cloneSystemModule = systemModule.clone();
				cloneSystemModule.setApplySite(siteID);
				supportedSystemModulesList.add(cloneSystemModule);
			}
		}
		return supportedSystemModulesList;
	}

	protected static void saveSystemModulesLastModifiedIfAbsentOrChanged(SystemModule systemModule) {
	}

	/**
	 * Parse system modules list JSON file
	 *
	 * @return {@link SystemModulesList}
	 */
	@Nullable
	public static SystemModulesList parseSystemModulesList() {
		// Passes a null user nick, so the user is resolved by Configs and the modules get null as
		// their apply user.
		return parseSystemModulesList(null);
	}

	/**
	 * @see ModuleUtil#parseSystemModulesList()
	 */
	@Nullable
	public static SystemModulesList parseSystemModulesList(String userNick) {
		// The content is null when both the remote fetch and the local copy are unavailable. Any
		// exception from parsing or from setting the apply user is logged with its message only.
		// The value assigned before the failure is returned, which is null when parsing itself
		// failed.
		String systemModulesListJsonContent = getSystemModulesListJsonContent(userNick);
		SystemModulesList systemModulesList = null;
		try {
			systemModulesList = JacksonUtil.parse(systemModulesListJsonContent, SystemModulesList.class);
			for (SystemModule systemModule : systemModulesList.getSystemModulesList()) {
				systemModule.setApplyUser(userNick);
			}
		} catch (Exception e) {
			String message = e.getMessage();
			if (logger.isErrorEnabled()) {
				logger.error(message);
			}
		}
		return systemModulesList;
	}

	/**
	 * Analyze layout of page.json, find all module IDs of all modules of all
	 * layouts. Means all module names of {@link ModuleLayout}.
	 *
	 * @param pageFiles
	 *            *.json
	 * @return The {@link Set} of module names. May be empty set if no
	 *         identification with module name.
	 */
	@Nonnull
	public static Set<String> getModuleIDsSet(File... pageFiles) {
		// Visits every module region of every layout of each page. Files that PageUtil cannot
		// parse yield null and are skipped. A HashSet merges IDs shared between pages.
		Set<String> moduleIDsSet = Sets.newHashSet();
		for (File pageFile : pageFiles) {
			Page page = PageUtil.parseJSONPage(pageFile);
			if (page != null) {
				for (Layout layout : page.getLayouts()) {
					for (List<ModuleLayout> moduleLayouts : layout.getModules().values()) {
						for (ModuleLayout moduleLayout : moduleLayouts) {
							String moduleID = moduleLayout.getModuleID();
							moduleIDsSet.add(moduleID);
						}
					}
				}
			}
		}
		return moduleIDsSet;
	}

	private static org.jsoup.nodes.Element bodyElement(String pageContent) {
		// parseBodyFragment wraps the fragment in html and body elements, so the body's children
		// are the fragment's top-level elements.
		Document doc = Jsoup.parseBodyFragment(pageContent);
		org.jsoup.nodes.Element bodyElement = doc.body();
		return bodyElement;
	}

	private static List<org.jsoup.nodes.Element> findBodyChildrenElements(String pageContent) {
		org.jsoup.nodes.Element bodyElement = bodyElement(pageContent);
		Elements childElements = bodyElement.children();
		return childElements;
	}

	protected static org.jsoup.nodes.Element getRootElement(String pageContent) {
		if (StringUtils.isBlank(pageContent)) {
			return null;
		}
		List<org.jsoup.nodes.Element> childElements = findBodyChildrenElements(pageContent);
		// The root is the first top-level element. Blank or text-only content has none and gives
		// null.
		return childElements.isEmpty() ? null : childElements.get(0);
	}

	/**
	 * Returns the first class on the root element, in the order jsoup gives them, that
	 * isValidSystemModuleCssSelector accepts. null means no element or no such class.
	 */
	protected static String parseSystemModuleClassSelector(String systemModuleHtmlContent) {
		org.jsoup.nodes.Element rootElement = getRootElement(systemModuleHtmlContent);
		if (rootElement != null) {
			Set<String> styleClasses = rootElement.classNames();
			for (String styleClass : styleClasses) {
				if (isValidSystemModuleCssSelector(styleClass)) {
					return styleClass;
				}
			}
		}
		return null;
	}

	@Nonnull
	@ReadOnly
	public static Set<Integer> getSupportedWidthSet(String supportedWidthCSV) {
		// StringUtil turns the comma-separated widths into a set of integers.
		Set<Integer> supportedWidthSet = StringUtil.toIntegerSet(supportedWidthCSV, ",");
		return supportedWidthSet;
	}

	public static boolean isValidSystemModuleCssSelector(String systemModuleCssSelector) {
		// Only "m-sop-" and "m-o-" class names pass: "m-sop-header" is valid, "tshop-pbsm-x" is
		// not, and blank input is not.
		return StringUtils.isNotBlank(systemModuleCssSelector)
				&& (systemModuleCssSelector.startsWith(PUBLIC_ALIEXPRESS_SYSTEM_MODULE_CLASS_M_SOP_PREFIX)
						|| systemModuleCssSelector.startsWith(PUBLIC_ALIEXPRESS_SYSTEM_MODULE_CLASS_M_O_PREFIX));
	}
}
