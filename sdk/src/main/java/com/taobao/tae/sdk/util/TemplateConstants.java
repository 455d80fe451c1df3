package com.taobao.tae.sdk.util;

import com.taobao.tae.sdk.api.enums.ApplySites;
import com.taobao.tae.sdk.api.model.PageType;
import com.taobao.tae.sdk.api.model.SiteTemplate;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.SystemUtils;

/**
 * 
 * SDK 静态变量常量类
 */
public final class TemplateConstants {
	/**
	 * 當前SDK版本號
	 */
	public static final String VERSION = "2.0.0";
	
	/**
	 * The SDK's environment variable name for local system running home dir.  
	 */
	public static final String DCSDK_HOME_ENV_VARIABLE_NAME = "DCSDK_HOME";
	
	/**
	 * The SDK home path on the server side.It will be got from system environment variable {@link #DCSDK_HOME_ENV_VARIABLE_NAME}.
	 */
	public static final String SDK_HOME_PATH;
	
	
	/**
	 * The SDK Status Key in var database
	 */
	public static final String SDK_STATUS_KEY="sdk.startup.status";
	
	/**
	 * The {@link #SYSTEM_PROPERTIES_CSV_FILE_NAME file} 's name under {@code ${SDK home path}/db/} directory 
	 * in which hold the system runnning variables.
	 */
	public static final String SYSTEM_PROPERTIES_CSV_FILE_NAME = "sdk_system_properties.csv";
	
	/* There are some importmant SDK system properties at {@link #SYSTEM_PROPERTIES_CSV_FILE_NAME} */
	/**
	 * The current SDK version property key */
	public static final String CURRENT_SDK_VERSION_KEY="current.sdk.version";
	
	/**
	 * The DB directory name of SDK
	 */
	public static final String DB_DIR_NAME = "db";
	
	/**
	 * The Config directory name of SDK
	 */
	public static final String CONFIG_DIR_NAME = "conf";
	
	/**
	 * The HTDOCS directory name of SDK
	 */
	public static final String HTDOCS_DIR_NAME = "htdocs";
	/**
	 * This is the absolute path of the htdocs directory under SDK_HOME_PATH, and it is assigned in
	 * the static initializer.
	 */
	public static final String HTDOCS_PATH;

	/**
	 *上下文中的默认id
	 */
	public static final String SHOP_DEFUALT_ID = "shop.default.id";
	
	/**
	 *默认的shop快捷引用
	 */
	public static final String SHOP_DEFUALT_REF = "_shop";
	
	/**
	 *上下文中的默认id
	 */
	public static final String USER_DEFUALT_ID = "user.default.id";
	
	/**
	 *默认的user快捷引用
	 */
	public static final String USER_DEFAULT_REF = "_user";
	
	/**
	 * 模板中的modules 目录名
	 */
	public static final String MODULES_DIR_NAME = "modules";

	/**
	 * template the resource key or name for site XSD schema.
	 */
	public static final String SITE_SCHEMA_FILE_NAME = "site.xsd";
	
	/**
	 *站点装饰器引用名
	 */
	public static final String SITE_TEMPLATE_REF = "siteTempate";
	
	/**
	 *页面装饰器引用名
	 */
	public static final String PAGE_TEMPLATE_REF = "pageTemplate";
	
	/**
	 *站点参数引用
	 */
	public static final String SITE_PARAMS_REF = "_SITE";
	
	/**
	 *页面参数引用
	 */
	public static final String PAGE_PARAMS_REF = "_PAGE";
	
	/**
	 *模块参数引用
	 */
	public static final String MODULE_PARAMS_REF = "_MODULE";
	
	public static final String DETAIL_TYPE = "detail";
	
	/**
	 * Velocity全局参数名称 
	 */
	public static final String GLOBAL_CONTEXT = "globalContext";
	
	/**用於解壓模板zip包的臨時存放目錄
	 */
	public static final String TEMPLATE_ZIP_ROOT;
	
	/*RElease key*/
	public static final String RELEASE_URL_KEY = "release.url.key";
	
	/**
	 * the default template folder name.The use to velocity 
	 * loading 'macro' and other css , etc..
	 */
	public static final String DEFAULT_TEMPLATE_DIR = "/template/php/default/";
	
	/**
	 * the default module stylesheet directory.It's use for {@link #DEFAULT_TEMPLATE_DIR} .
	 */
	public static final String DEFAULT_STYLESHEET_DIR = DEFAULT_TEMPLATE_DIR+"assets/stylesheets/";
	
	/**
	 * the sdk module item reference name.
	 */
	public static final String ITEM_REF = "item";
	
	/**
	 * the sdk module item file attribute var id.
	 */
	public static final String IITEM_ID = "id";
	
	/****************************************
	 * HTML DOM结构常量
	 *****************************************/
	/**
	 * 通用id属性名
	 */
	public static final String DOM_ID = "domId";
	/**
	 * 渲染的目标内容类型
	 */
	public static final String RENDER_TYPE = "renderType";
	/**
	 * 目标类型，PAGE头尾内容
	 */
	public static final String RENDER_FOOT_HEAD = "renderFootHead";
	/**
	 * 目标类型，PAGE
	 */
	public static final String RENDER_PAGE = "renderPage";
	/**
	 * 目标类型，MODULE
	 */
	public static final String RENDER_MODULE = "renderModule";
	/**
	 * 当前渲染的URL
	 */
	public  static final String CURRENT_RENDER_URL = "current.render.url";
	
	/**
	 * 当前sdk在线更新检查地址
	 */
	public  static final String UPGRADE_CHECK_URL = "upgrade.check.url";
	
	/**
	 * The current SDK version property key */
	public static final String CURRENT_SDK_VERSION="current.sdk.version";
	/**
	 * 禁止编辑的文件夹名称
	 */
	public static final String NOT_ALLOWED_DIRS = "dirBlacklist";
	
	/**
	 * 禁止编辑的文件夹黑名单
	 */
	public static final String BLACK_LIST_NAME = "template/blacklist.properties";
	
	/**
	 * 禁止编辑的文件列表
	 */
	public static final String NOT_ALLOWED_Files = "fileBlacklist";
	
	/**
	 * 禁止编辑的文件后缀
	 */
	public static final String NOT_ALLOWED_FILEPOSTFIX = "filePostfix";
	
	public static final String[] USER_MAPPER = {"id", "nick", "country", "province", "city", "registrationDate", "credit", "goodRate"};
	public static final String[] SHOP_MAPPER = {"id", "ownerId", "ownerNick", "title", "startTime", "logoUrl", "itemCount", "mainBusiness", "introduction", "bulettin", "domainName", "shopLoggero"};
	public static String[] FRIEND_LINK_MAPPER = {"id", "userId", "title", "url"};
	public static String[] SHOP_CATEGORY_MAPPER = {"id", "parentId", "shopId", "name", "iconUrl"};
	public static String[] ITEM_MAPPER = {"id", "title", "ownerId", "price", "picUrl", "collectedCount", "soldCount", "commentCount", "shopCategoryId", "itemCategoryId"};
	
	
	/**
	 * System temporary file path or folder name, it usually not end with '/' or '\.
	 */
	public static final String SYSTEM_TEMP_DIR = System.getProperty("java.io.tmpdir");

	/**
	 * 保存所有涉及页面类型的列表
	 */
	public static final List<PageType> PAGE_TYPE_LIST = Arrays.asList(PageType.values());
	
	/**
	 * System Modules key in Context
	 */
	public static final String SYSTEM_MODULES = "system_modules";
	
	
	/**
	 * ModuleId's Creator in context
	 */
	public static final String ID_CREATOR = "id_creator";
	
	/**
	 * the key name for all current supported apply sites in envrionment context.
	 * It used by site template to determinate it if is applied to some site or not.
	 */
	public static final String APPLY_SITES_ENV_CONTEXT_KEY = ApplySites.class.getName();
	/**
	 * 分頁數量
	 */
	public static final int PAGESIZE = 6;
	
	public static final String ITEM_DATA_FILE = "~itemData.dat";
	public static final String CATEGORY_DATA_FILE = "~categoryData.dat";
	
	/**
	 * the {@link String} modular modules list url attribute name.
	 */
	public static final String MODULAR_MODULE_LIST_ATTRIBUTE_NAME="modular.module.list";
	
	/**
	 * the site template {@link SiteTemplate} attribute name.
	 */
	public static final String SITE_TEMPLATE_ATTRIBUTE_NAME = SiteTemplate.class.getName();
	
	
	/**
	 * the template directory name attribute name.
	 */
	public static final String TEMPLATE_DIR_NAME_ATTRIBUTE_NAME = "template.dir.name";
	
	
	public static final String PUBLIC_SYSTEM_MODULES_CVS_FILE_NAME = "sdk_public_system_modules.csv";
	public static final String SYSTEM_MODULES_JSON_FILE_NAME = "sdk_system_modules.json";
	public static final String PUBLIC_MODULES_DIR_NAME = "pubmods";
	public static final String SYSTEM_MODULE_HTML_FILE_NAME = "module.html";
	
	
	public static final String SYSTEM_MODULE_SOURCE_URL_PROPERTY_NAME = "system.module.source.url";
	/**
	 * The braced tokens are plain text in this constant and must be replaced before the URL is
	 * requested.
	 */
	public static final String SYSTEM_MODULE_SOURCE_URL_DEFAULT_VALUE_PATTERN = "http://store.taobao.com/preview.htm?shopId={shopId}&type={type}&siteId={siteId}&modules={modules}";
	
	public static final String SYSTEM_MODULE_SOURCE_CONTENT_TYPE_PROPERTY_NAME = "system.module.source.content.type";
	public static final String SYSTEM_MODULE_SOURCE_CONTENT_TYPE_DEFAULT_VALUE = "application/json" ;
	
	/**
	 * Its default is built from SDK_HOME_PATH, so it exists only after a successful static
	 * initialisation.
	 */
	public static final String SYSTEM_MODULE_TARGET_FILE_PATH_PROPERTY_NAME = "system.module.target.file.path";
	/**
	 * Assigned in the static initializer, once {@link #SDK_HOME_PATH} is known.
	 */
	public static final String SYSTEM_MODULE_TARGET_FILE_PATH_DEFAULT_VALUE_PATTERN;
	
	public static final String SYSTEM_MODULE_TARGET_CONTENT_TYPE_PROPERTY_NAME = "system.module.target.content.type";
	public static final String SYSTEM_MODULE_TARGET_CONTENT_TYPE_DEFAULT_VALUE = "text/csv" ;
	
	
	public static final String SYSTEM_MODULE_DUMP_WORKER_NAME_PROPERTY_NAME = "system.module.dump.worker.name";
	public static final String SYSTEM_MODULE_DUMP_WORKER_NAME_DEFAULT_VALUE_PATTERN = "SystemModuleDumper-Worker-{threadID}";//e.g. SystemModuleDumper-Worker-1,SystemModuleDumper-Worker-9
	public static final String SYSTEM_MODULE_DUMP_WORKER_NUMBER_PROPERTY_NAME = "system.module.dumper.worker.number";
	public static final int SYSTEM_MODULE_DUMP_WORKER_NUMBER_DEFAULT_VALUE = 5 ;
	
	public static final String SDK_SHOPS_CSV_FILE_NAME = "sdk_shops.csv";
	public static final String SDK_SHOPS_JSON_FILE_NAME = "sdk_shops.json";
	
	/**
	 * This is resolved directly under SDK home by TemplateFileSystemUtil.logsDirectory().
	 */
	public static final String SDK_LOGS_DIRECTORY_NAME = "logs";


	/******************************************Debug********************************************************************/
	public static final String DEBUG_VM_PAGE_RESOURCE_LOCATION = "/taobao/page/common/debug.html";
	public static final String CSS_VM_PAGE_RESOURCE_LOCATION = "/taobao/page/common/css.html";
	public static final String PAGE_FILE_NAME_ATTRIBUTE_NAME = "page.file.name";
	
	public static final String DEBUG_DIRECTORY_NAME = "debug";//${SDK_HOME}/debug
	public static final String PAGE_ERRORS_DIRECTORY_NAME = "page_errors";//${SDK_HOME}/debug/{templateDirName}/page_errors
	public static final String CSS_ERRORS_DIRECTORY_NAME = "css_errors";//${SDK_HOME}/debug/{templateDirName}/css_errors
	public static final String MESSAGES_DIRECTORY_NAME = "messages";//${SDK_HOME}/messages/{yyyy-MM-dd}
	
	
	public static final String ASSETS_HOST_SYSTEM_PROPERTY_NAME = "assets_host";

	static {
		// Reading a String constant initialised from a literal does not run this block, because
		// the compiler inlines such constants. Reading SDK_HOME_PATH, HTDOCS_PATH,
		// TEMPLATE_ZIP_ROOT or the target file path pattern does run it, and so can fail class
		// initialisation.
		String theSDKHome = null;
		File theHomeFileObj = null;
		// The environment variable takes precedence, and the system property of the same name is
		// only a fallback.
		theSDKHome = System.getenv(DCSDK_HOME_ENV_VARIABLE_NAME);
		// An empty value counts as unset, so an empty environment variable still falls through to
		// the system property.
		if (theSDKHome == null || theSDKHome.isEmpty()) {
			theSDKHome = System.getProperty(DCSDK_HOME_ENV_VARIABLE_NAME);
		}
		// This is reached only when neither source gives a non-empty value.
		if (theSDKHome == null || theSDKHome.isEmpty()) {
			// InstantiationError is an Error, so it leaves the initializer unwrapped. After that,
			// the JVM marks the class as failed, and every later use throws NoClassDefFoundError
			// instead of this message.
			throw new InstantiationError("Please set the environment variable or system's property["
					+ DCSDK_HOME_ENV_VARIABLE_NAME + "]," + "or system can't be available!");

		}
		// The path is made absolute once here. isSDKHomeDirectory compares getAbsolutePath()
		// results with String.equals, so both sides must be in the same absolute form.
		theHomeFileObj = new File(theSDKHome);
		theSDKHome = theHomeFileObj.getAbsolutePath();
		// This checks only that something exists at the path. The name components are not resolved
		// or canonicalised.
		if (!theHomeFileObj.exists()) {
			throw new InstantiationError("The SDK HOME path can't be found at [" + theSDKHome
					+ "] , please set correct file system path for SDK's environment variable or system's property["
					+ DCSDK_HOME_ENV_VARIABLE_NAME + "]");

		}
		theHomeFileObj = null;
		// A blank final must be assigned exactly once on every path that completes normally. The
		// paths below are built from it, so they must stay after this line.
		SDK_HOME_PATH = theSDKHome;
		theSDKHome = null;
		// For example, with a home of /opt/sdk on a Unix-like system this gives /opt/sdk/htdocs.
		HTDOCS_PATH = SDK_HOME_PATH + SystemUtils.FILE_SEPARATOR + HTDOCS_DIR_NAME;
		// This is the working root for unpacked template zips, a "temp" folder under SDK home, and
		// not SYSTEM_TEMP_DIR.
		TEMPLATE_ZIP_ROOT = SDK_HOME_PATH + SystemUtils.FILE_SEPARATOR + "temp";
		// The braced tokens stay as literal text for later substitution. For example, with a home
		// of /opt/sdk the pattern is
		// /opt/sdk/db/pubmods/{siteId}/{moduleShortName}/{moduleVersion}/{shopId}/{moduleFile}.
		SYSTEM_MODULE_TARGET_FILE_PATH_DEFAULT_VALUE_PATTERN = 
			SDK_HOME_PATH+SystemUtils.FILE_SEPARATOR+DB_DIR_NAME + SystemUtils.FILE_SEPARATOR + PUBLIC_MODULES_DIR_NAME  + SystemUtils.FILE_SEPARATOR + "{siteId}" + SystemUtils.FILE_SEPARATOR + "{moduleShortName}" + SystemUtils.FILE_SEPARATOR + "{moduleVersion}" + SystemUtils.FILE_SEPARATOR + "{shopId}" + SystemUtils.FILE_SEPARATOR + "{moduleFile}";
	}

	/**
	 * Builds the system module place holder tag for the given module id.
	 * 
	 * @param id
	 *            the system module id
	 * @return the place holder tag
	 */
	public static String getSystemModulePlaceHolder(String id) {
		// The id is inserted verbatim between double quotes, so an id containing a quote changes
		// the tag. A null id yields id="null".
		return "<sdk:systemmodule id=\"" + id + "\"/>";
	}
}
