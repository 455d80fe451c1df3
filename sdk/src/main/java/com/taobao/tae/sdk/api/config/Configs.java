/*
 * Holds the SDK's global settings as static state: a key/value map filled from a remote "configs"
 * entry, read through a Diamond content export client, plus per-site caches parsed from that map.
 * Class initialization loads everything once through ConfigsUpdateAction. Outside SDK mode it then
 * repeats that load every API_CONFIGS_UPDATE_INTERVAL seconds on a single daemon thread. Each load
 * runs loadSDKConfig first, so the site caches exist before site layouts, design rules, system
 * modules, components and TBML filter files are refreshed. Getters read the map or caches, often
 * letting a JVM system property win and falling back to a built-in default, while several URL
 * patterns and limits are fixed once at class load.
 */
package com.taobao.tae.sdk.api.config;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.taobao.commons.annotation.NotEmpty;
import com.taobao.commons.annotation.ReadOnly;
import com.taobao.commons.lang.StringUtil;
import com.taobao.commons.lang.SystemPropertySwitcher;
import com.taobao.commons.util.message.CallerClassMessage;
import com.taobao.tae.sdk.api.design.rule.DesignRuleContainer;
import com.taobao.tae.sdk.api.engine.EngineLanguage;
import com.taobao.tae.sdk.api.enums.ApplySites;
import com.taobao.tae.sdk.api.enums.BizType;
import com.taobao.tae.sdk.api.model.PageType;
import com.taobao.tae.sdk.api.filter.SdkTBMLFilters;
import com.taobao.tae.sdk.api.util.ComponentSynchronizator;
import com.taobao.tae.sdk.api.util.DefaultDiamondContentExportClient;
import com.taobao.tae.sdk.api.util.DiamondContentExportClient;
import com.taobao.tae.sdk.api.util.HttpClientUtil;
import com.taobao.tae.sdk.api.util.NetworkUtil;
import com.taobao.tae.sdk.api.util.SdkDiamondContentExportClient;
import com.taobao.tae.sdk.api.util.SystemModuleSynchronizator;
import com.taobao.tae.sdk.api.util.TaobaoOnlineServerIdentifier;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.Resource;

/**
 * Every member is static, so all callers share one configuration. Static fields initialize top to
 * bottom before the static block calls loadConfigs, so any non-constant field that loadConfigs
 * relies on must be declared above that block.
 */
@SuppressWarnings({"ClassFieldOnlyAccessedInStaticMethod", "StaticMethodOnlyUsedInOneClass", "MethodOnlyUsedFromInnerClass"})
public class Configs {

	public static final String API_CONFIGS_UPDATE_INTERVAL_PROPERTY_NAME = "sdk.api.configs.update.interval";

	// Unit is seconds; it is passed to scheduleAtFixedRate with TimeUnit.SECONDS as both the
	// initial delay and the period.
	public static final int DEFAULT_API_CONFIGS_UPDATE_INTERVAL = 600;  // seconds

	// Fallback used by getModuleStyleClassSelectorsWhileLists when configsMap has no value for the
	// whitelist property; a configured list replaces it rather than adding to it.
	public static final Set<String> DEFAULT_MODULE_STYLE_CLASS_SELECTORS_WHILE_LISTS = Collections.unmodifiableSet(
			Sets.newHashSet("tb-module", "J_TWidget", "J_TokenSign", "J_CartPluginTrigger"));
	
	public static final String DESIGN_RULES_DIAMOND_DATA_ID_PREFIX = "design.rules.diamond.data.id.prefix";
	public static final String DEFAULT_DESIGN_RULES_DIAMOND_DATA_ID_PREFIX = "com.taobao.tae.design.rules.xml.content.";
	// Computed once at class load: the prefix comes from a system property or the default, then
	// "%s.xml" is appended, so getDesignRulesDiamondDataId("abc") yields the prefix followed by
	// "abc.xml".
	public static final String DESIGN_RULES_DIAMOND_DATA_ID = initDesignRulesDiamondDataIdPrefix() + "%s.xml";
	public static final String DESIGN_RULES_DIAMOND_GROUPID = "design.rules.diamond.group.id";
	public static final String MODULE_JAVASCRILT_FILE_MAX_NUMBER_PROPERTY_NAME = "module.javascript.file.max.number";
	public static final int DEFAULT_MODULE_JAVASCRILT_FILE_MAX_NUMBER = 1;
	
	public static final String SUPPORTED_IMAGE_FILE_EXTENSION_NAMES_CSV_PROPERTY_NAME = "sdk.supported.image.file.ext.names.csv";
	public static final String SDK_MODE_PROPERTY_NAME = "enable.sdk.mode";
	public static final String SDK_APPLY_SITES_CSV_PROPERTY_NAME = "sdk.apply.sites.csv";
	public static final Set<String> DEFAULT_SUPPORTED_IMAGE_FILE_EXTENSION_NAMES_SET = Sets
			.newHashSet(".jpg", ".png", ".gif");
	public static final String XML_LINE_WIDTH_PROPERTY_NAME = "xml.line.width";
	public static final int DEFAULT_XML_LINE_WIDTH = 800;
	// Read once from the xml.line.width system property when the class loads; setting the property
	// later has no effect.
	public static final int XML_LINE_WIDTH = initXmlLineWidth();
	// Evaluated once at class load; getCajaServiceURI uses it to choose between its two default
	// service URLs.
	public static final boolean IS_ONLINE_SERVER = new TaobaoOnlineServerIdentifier().isOnlineServer();
	
	public static final String IMAGE_URL_PREFIX_CSV_PROPERTY_NAME = "image.url.prefix.csv";
	public static final String TEMPLATE_DIRECTORY_MAX_SPACE_PROPERTY_NAME = "template.dir.max.space";
	public static final String TEMPLATE_DIRECTORY_MAX_FILE_NUMBER_PROPERTY_NAME = "template.dir.max.file.number";

	// 1024 * 1024 * 10 = 10,485,760 bytes, returned by getTemplateDirectoryMaxSpace when
	// configsMap has no numeric override.
	public static final long DEFAULT_TEMPLATE_DIRECTORY_MAX_SPACE = 1024L * 1024L * 10L; // 10MB
	// 1024 * 18 = 18,432 bytes, the fallback of getModuleJavaScriptFileMaxSpace.
	public static final long DEFAULT_MODULE_JAVASCRILT_FILE_MAX_SPACE = 1024L * 18L;  // 18KB
	public static final String MODULE_JAVASCRILT_FILE_MAX_SPACE_PROPERTY_NAME = "module.javascript.file.max.space";
	public static final int DEFAULT_TEMPLATE_JS_MODULE_MAX_NUM = 5;

	public static final int DEFAULT_TEMPLATE_DIRECTORY_MAX_FILE_NUMBER = 300;

	public static final String DESIGNER_MODULES_MAXSIZE_PROPERTY_NAME = "template.local.module.max.size";
	public static final int DESIGNER_MODULES_MAXSIZE = 20;

	public static final String TEMPLATE_THEME_MAX_NUM_PROPERTY_NAME = "template.theme.max.number";
	public static final int DEFAULT_TEMPLATE_THEME_MAX_NUM = 3;


	public static final String ITEMS_LIST_SYNC_URI_PATTERN = "/shopsdk/sync_product.htm?nickName=%s";

	public static final String CATEGORY_lIST_SYNC_URI_PATTERN = "/shopsdk/sync_product_group.htm?nickName=%s";

	// The two %s placeholders take the user numeric ID and the auction numeric ID, in that order.
	public static final String RATE_LIST_SYNC_URI_PATTERN = "/feedRateList.htm?userNumId=%s&auctionNumId=%s&" +
			"currentPageNum=1&orderType=sort_weight&showContent=1";

	public static final String RATE_COUNT_SYNC_URI_PATTERN = "/detailCommon.htm?userNumId=%s&auctionNumId=%s";

	public static final String RATE_ROOT_URL = "http://rate.example";

	public static final String SITE_ADMIN_ROOT_URL = initSitAdminRootURL();

	public static final String ITEMS_LIST_SYNC_URL_PATTERN = SITE_ADMIN_ROOT_URL + ITEMS_LIST_SYNC_URI_PATTERN;

	public static final String CATEGORY_lIST_SYNC_URL_PATTERN = SITE_ADMIN_ROOT_URL + CATEGORY_lIST_SYNC_URI_PATTERN;

	// Joins RATE_ROOT_URL with the rate list URI; both %s placeholders are left open for the
	// caller.
	public static final String RATES_LIST_SYNC_URL_PATTERN = RATE_ROOT_URL + RATE_LIST_SYNC_URI_PATTERN;

	public static final String RATE_COUNT_SYNC_URL_PATTERN = RATE_ROOT_URL + RATE_COUNT_SYNC_URI_PATTERN;

	public static final String SITE_ADMIN_ROOT_URL_PROPERTY_NAME = "site.admin.root.url";
	public static final List<String> SUPPORTED_IMAGE_FILE_EXTENSIONS_LIST = Arrays.asList(
			".jpg", ".gif", ".png");
	public static final String SYSTEM_MODULES_LIST_SYNC_URI = "/module/singleModule.htm?want=all&userNick=c%B2%E2%CA%D4%D5%CB%BA%C5154";
	public static final String SYSTEM_MODULES_LIST_SYNC_URI_PATTERN = "/module/singleModule.htm?want=all&userNick=%s";
	public static final String COMPONENT_SYNC_URI_PATTERN = "/module/singleModule.htm?want=part&compId=%s";
	public static final String NORENDER_COMPONENT_SYNC_URI_PATTERN = "/module/singleModule.htm?want=part&noRender=1&compId=%s";
	// getSystemModulesListSyncURL formats this with the resolved user nick.
	public static final String SYSTEM_MODULES_LIST_SYNC_URL_PATTERN = SITE_ADMIN_ROOT_URL + SYSTEM_MODULES_LIST_SYNC_URI_PATTERN;
	// getComponentSyncURL and getNoRenderComponentSyncURL fill the compId placeholder here and in
	// the next pattern.
	public static final String COMPONENT_SYNC_URL_PATTERN = SITE_ADMIN_ROOT_URL + COMPONENT_SYNC_URI_PATTERN;
	public static final String NORENDER_COMPONENT_SYNC_URL_PATTERN = SITE_ADMIN_ROOT_URL + NORENDER_COMPONENT_SYNC_URI_PATTERN;

	// Group and data ID of the remote entry whose properties text loadSDKConfig copies into
	// configsMap.
	public static final String API_CONFIGS_DIAMOND_GROUP_ID = "com.aliexpress.tae.sdk.api";
	public static final String API_CONFIGS_DIMAOND_DATA_ID = "configs";
	public static final String SITE_LAYOUT_CONFIG_PROPERTIES_DATA_ID = "site.layout.config.properties";
	public static final String USER_NICK_PROPERTY_NAME = "user.nick";
	public static final String MODULE_STYLE_CLASS_SELECTORS_WHILE_LISTS_PROPERTY_NAME =
			"module.style.classs.selector.while.lists";
	public static final String MODULE_STYLE_CLASS_SELECTORS_PREFIX_BLACK_LISTS =
			"module.style.classs.selector.prefix.while.lists";
	public static final String MODULE_PHP_FILE_MAX_SPACE_PROPERTY_NAME = "module.php.file.max.space";
	// 20 * 1024 = 20,480 bytes, the fallback of getModulePhpFileMaxSpace.
	public static final long DEFAULT_MODULE_PHP_FILE_MAX_SPACE = 20L * 1024L; //20K
	public static final String DEFAULT_NICK_NAME = "demo_nick";
	// Built once from the asset host with no scheme; by default it is
	// "assets.example/sys/common/icon/rank_s/".
	public static final String RATER_SCALE_IMAGE_URL = getAssetHost() + "/sys/common/icon/rank_s/";

	public static final List<Integer> DEFAULT_SDK_APPLY_SITES_LIST = ApplySites.toList();
	public static final String MODULE_PARAMETERS_MAX_SIZE_PROPERTY_NAME = "module.params.max.size";
	public static final int DEFAULT_MODULE_PARAMETERS_MAX_SIZE = 50;
	public static final String SYSTEM_MODULE_SYNC_TIME_INTERVAL_PROPERTY_NAME = "system.module.sync.time.interval";
	// 1800 seconds is 30 minutes, returned by getSystemModuleSyncTimeInterval when no numeric
	// override is configured.
	public static final int DEFAULT_SYSTEM_MODULE_SYNC_TIME_INTERVAL = 1800; //秒
	public static final String SYSTEM_MODULES_LIST_SYNC_URL_PROPERTY_NAME = "system.modules.list.sync.url";
	// Each of these prefixes is concatenated with a site ID or an app type name to form a key, for
	// example site 3 gives "site.caja.config.3".
	public static final String SITE_CAJA_CONFIG_DIAMOND_DATA_ID_PREFIX = "site.caja.config.";
	public static final String TAE_CAJA_CONFIG_DIAMOND_DATA_ID_PREFIX = "tae.caja.config.";
	public static final String TBML_FILTER_CONFIG_PREFIX = "tbmlfilter.config.";
	public static final String SITE_CAJA_JS_URL_DIAMOND_DATA_ID_PREFIX = "site.caja.js.uri.";
	public static final String TAE_CAJA_JS_URL_DIAMOND_DATA_ID_PREFIX = "tae.caja.js.uri.";
	public static final String CAJA_JS_URI_PROPERTY_NAME = "caja.js.uri";
	public static final String DEFAULT_CAJA_JS_URI_PROPERTY_VALUE =
			"/apps/taesite/balcony/core/r3001/??caja/caja-min.js,caja-log-min.js,caja-adapter-min.js,balcony-min.js";
	// Decides isSdkMode. That choice selects the Diamond client in getDiamondContent, and in the
	// static block it selects offline HTTP mode instead of periodic refresh.
	static final SystemPropertySwitcher sdkModeSwitcher =
			SystemPropertySwitcher.newInstance(SDK_MODE_PROPERTY_NAME);
	// Backs isOfflineMode, enableOfflineMode and disableOfflineMode; it is separate from the
	// offline mode that the static block toggles on HttpClientUtil.
	static final SystemPropertySwitcher offlineModeSwitcher = SystemPropertySwitcher.newInstance("offline.mode", true);
	public static final String CAJA_SETUP_JS_URI_PROPERTY_NAME = "caja.setup.js.uri";
	public static final String DEFAULT_CAJA_SETUP_JS_URI_PROPERTY_VALUE = "/apps/taesite/balcony/core/r3002/caja-setup.js";
	public static final String SITE_CAJA_SETUP_JS_URL_DIAMOND_DATA_ID_PREFIX = "site.caja.setup.js.uri.";
	public static final String TAE_CAJA_SETUP_JS_URL_DIAMOND_DATA_ID_PREFIX = "tae.caja.setup.js.uri.";
	public static final String TAE_APP_TYPE_NAME_MAPPING_PROPERTY_NAME = "tae.app.type.name.mapping";
	public static final String TAE_APP_BIZ_TYPE_LAYOUT_COMPONENT_MAPPING_PROPERTY_NAME = "tae.app.biz.typ.layout.component.mapping";

	// Central store of raw settings. loadConfig and add write to it, and the get methods and
	// SiteConfigParser read from it. Entries are added or overwritten but never removed here, so a
	// key dropped from the remote content keeps its last value.
	static final ConcurrentMap<String, String> configsMap = Maps.newConcurrentMap();
	// The per-site caches are filled with putAll by the init methods on each load, keyed by site
	// ID. Like configsMap, they only gain or overwrite entries.
	static final ConcurrentMap<Integer, ApplySite> applySitesCache = Maps.newConcurrentMap();
	static final ConcurrentMap<Integer, SiteEngineLanguage> siteEngineLanguagesCache = Maps.newConcurrentMap();
	static final ConcurrentMap<Integer, SiteSaleType> siteSaleTypesCache = Maps.newConcurrentMap();
	static final ConcurrentMap<Integer, SiteTBMLFilterConfig> siteTBMLFilterConfigCache = Maps.newConcurrentMap();
	static final ConcurrentMap<Integer, SiteTemplateType> siteTemplateTypesCache = Maps.newConcurrentMap();
	private static final Logger logger = LoggerFactory.getLogger(Configs.class);
	private static final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;
	// One parser instance is reused by every call to loadSiteLayouts.
	private static final SiteLayoutConfigParser siteLayoutConfigParser = new SiteLayoutConfigParser();

	/*
		站点模板布局列表缓存（静态变量）
		key：（字符串）站点编号
		value：站点模板布局对象
     */
	private static final ConcurrentMap<String, SiteLayout> siteLayoutsCache = Maps.newConcurrentMap();
	// Read once from the system property at class load, defaulting to 600. The schedule is created
	// from this value during static initialization, so assigning the field later does not change
	// the running period.
	public static int API_CONFIGS_UPDATE_INTERVAL = Integer.getInteger(API_CONFIGS_UPDATE_INTERVAL_PROPERTY_NAME,
			DEFAULT_API_CONFIGS_UPDATE_INTERVAL);
	public static String DEFAULT_DESIGN_RULES_DIAMOND_GROUPID = "com.aliexpress.tae.design.rules";
	public static String TEMPLATE_RESPONSE_VERSION_PROPERTY_NAME = "template.response.version";
	public static String DEFAULT_TEMPLATE_RESPONSE_VERSION = "990,1190";

	// initSiteCajaConfigCache adds this ID to the apply site IDs so that its caja config is loaded
	// as well.
	public static int TAE_APP_SITE_ID = 9527;
	// A single-threaded scheduler that runs the periodic ConfigsUpdateAction; only the static
	// block submits work to it.
	private static final ScheduledExecutorService scheduledExecutorService = Executors
			.newScheduledThreadPool(1, new ThreadFactory() {

				@Override
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r);
					// Daemon status keeps this scheduler from holding the JVM open at shutdown,
					// and the lowered priority favours request threads over refreshes.
					thread.setDaemon(true);
					String name = String.format("SDK API Configs Update Thread [Period:%dms]", API_CONFIGS_UPDATE_INTERVAL);
					thread.setName(name);
					thread.setPriority(Thread.NORM_PRIORITY - 1);
					return thread;
				}
			});

	// Concatenated with a site ID, for example site 3 gives "site.template.user.nick.3".
	private static final String SITE_TEMPLATE_DEFAULT_USER_NICK_PROPERTY_NAME_PREFIX =
			"site.template.user.nick.";
	// Insertion-ordered set {"groovy", "php"}, returned for sites that have no engine language
	// entry.
	private static final Set<String> DEFAULT_SUPPORTED_ENGINE_LANGUAGES_SET = Sets.newLinkedHashSet(
			Arrays.asList(EngineLanguage.GROOVY.name().toLowerCase(), EngineLanguage.PHP.name().toLowerCase()));
	// Keyed by site ID, filled by initSiteCajaConfigCache and read by getSiteCajaConfig.
	private static final Map<Integer, String> siteCajaConfigCache = Maps.newConcurrentMap();
	// Keyed by app type name, filled by initTaeCajaConfigCache and read by getTaeCajaConfig.
	private static final Map<String, String> taeCajaConfigCache = Maps.newConcurrentMap();
	// App type value to app name, parsed from the "type#name" CSV in initTaeAppTypeNameMapping.
	private static final Map<Integer, String> taeAppTypeNameMapping = Maps.newConcurrentMap();
	// Biz type to layout component ID, parsed from the "bizType#componentID" CSV in
	// initTaeAppBizTypeLayoutComponentMapping.
	private static final Map<BizType, Integer> taeAppBizTypeLayoutComponentMapping = Maps.newConcurrentMap();

	static {
		Runnable runnable = new ConfigsUpdateAction();
		// The first load runs synchronously on the initializing thread, so configsMap and the
		// caches are populated before any other static method can be used. ConfigsUpdateAction
		// swallows failures, so a failed load leaves empty caches rather than failing class
		// initialization.
		runnable.run();

		// The mode is read once here, so toggling the SDK mode property after class load does not
		// start or stop the refresh schedule.
		if (isSdkMode()) {
			HttpClientUtil.enableOfflineMode();
		} else {
			// The initial delay equals the period, because the synchronous run above already did
			// the first load; with the default of 600 the next load comes 10 minutes after class
			// initialization.
			scheduledExecutorService
					.scheduleAtFixedRate(runnable, API_CONFIGS_UPDATE_INTERVAL, API_CONFIGS_UPDATE_INTERVAL, TimeUnit.SECONDS);
			HttpClientUtil.disableOfflineMode();
		}

	}

	// Integer.getInteger returns the default when the property is missing or not a valid integer.
	private static int initXmlLineWidth() {
		return Integer.getInteger(XML_LINE_WIDTH_PROPERTY_NAME, DEFAULT_XML_LINE_WIDTH);
	}

	// Fetches the remote site layout properties; the result is trimmed, or null when the fetch
	// fails.
	protected static String loadSiteLayoutConfigPropertiesContent() {
		String content = getDiamondContent(API_CONFIGS_DIAMOND_GROUP_ID, SITE_LAYOUT_CONFIG_PROPERTIES_DATA_ID);
		return content;
	}

	// Reads the bundled copy of the site layout properties from the classpath using the platform
	// file encoding. It returns null and logs if reading throws IOException.
	protected static String loadLocalSiteLayoutConfigPropertiesContent() {
        String defaultConfigPath = "/META-INF/config/" + SITE_LAYOUT_CONFIG_PROPERTIES_DATA_ID;
        URL url = Configs.class.getResource(defaultConfigPath);
        String content = null;
        try {
            content = IOUtils.toString(url, SystemUtils.FILE_ENCODING);
        } catch (IOException e) {
            if (logger.isErrorEnabled()) {
                String message = defaultMessage.getMessage("default.site.layout.config.properties.load.error", new Object[]
                        {defaultConfigPath});
                logger.error(message, e);
            }
        }
        return content;
	}

    public static void loadSiteLayouts() {
        String siteLayoutConfigPropertiesContent = loadSiteLayoutConfigPropertiesContent();
        // A blank or failed fetch leaves siteLayoutsCache as it was, so the previously loaded
        // layouts stay in effect.
        if (StringUtils.isNotBlank(siteLayoutConfigPropertiesContent)) {
            try {
                Map<String, SiteLayout> siteLayoutsMap = siteLayoutConfigParser.parse(
                        siteLayoutConfigPropertiesContent);
                // putAll adds or replaces layouts by site key and removes none.
                siteLayoutsCache.putAll(siteLayoutsMap);
            } catch (IOException e) {
                if (logger.isErrorEnabled()) {
                    logger.error(e.getMessage(), e);
                }
            }
        }
    }

	public static void loadConfigs() {
        // Must run first: it fills configsMap and applySitesCache, which the site-based steps
        // below iterate over and read.
        loadSDKConfig();

        // Layouts are loaded after the configs because they are cached separately and do not
        // depend on the parsed site caches.
        loadSiteLayouts();

        DesignRuleContainer.INSTANCE.initRuleContainer();

        // 按站点同步系统模块（使用站点模板默认用户昵称）
        for (int siteID : getApplySiteIDsSet()) {
            // The nick comes straight from configsMap with no fallback, so a site without a
            // "site.template.user.nick.<id>" entry passes null to the synchronizer.
            String userNick = getSiteTemplateDefaultUserNick(siteID);
            SystemModuleSynchronizator.INSTANCE.synchronize(siteID, userNick, true);
        }
        // the layout components of the apps' biz types
        ComponentSynchronizator.INSTANCE.synchronize();

		// Runs last, after loadSDKConfig has refreshed siteTBMLFilterConfigCache, which
		// getAllTbmlfilterConfigFiles reads.
		SdkTBMLFilters.loadTBMLFilterConfigFiles();
	}

	protected static void initSiteCajaConfigCache() {
		// Copies the live key set into a new HashSet so that adding TAE_APP_SITE_ID does not write
		// into applySitesCache.
		Set<Integer> siteIDs = Sets.newHashSet(getApplySiteIDsSet());
		siteIDs.add(TAE_APP_SITE_ID);
		for (int siteID : siteIDs) {
			String siteCajaConfig = loadSiteCajaConfig(siteID);
			// Blank or failed fetches are skipped, so an earlier cached value for that site
			// survives.
			if (StringUtils.isNotBlank(siteCajaConfig)) {
				siteCajaConfigCache.put(siteID, siteCajaConfig);
			}
		}
	}

	protected static void initTaeCajaConfigCache() {
		// Iterates the names from taeAppTypeNameMapping, so initTaeAppTypeNameMapping must have
		// run first or nothing is loaded.
		for (String appTypeName : getTaeAppNames()) {
			String taeCajaConfig = loadTaeCajaConfig(appTypeName);
			if (StringUtils.isNotBlank(taeCajaConfig)) {
				taeCajaConfigCache.put(appTypeName, taeCajaConfig);
			}
		}
	}

	// Returns only what initSiteCajaConfigCache stored, and null for a site that was never loaded
	// or had blank content.
	public static String getSiteCajaConfig(int siteID) {
		return siteCajaConfigCache.get(siteID);
	}

	// Fetches directly from the remote store on each call without caching; for example, site 3
	// reads data ID "site.caja.config.3" in the API configs group.
	public static String loadSiteCajaConfig(int siteID) {
		String dataID = SITE_CAJA_CONFIG_DIAMOND_DATA_ID_PREFIX + siteID;
		return getDiamondContent(API_CONFIGS_DIAMOND_GROUP_ID, dataID);
	}

	@Nonnull
	public static String loadTaeCajaConfig(String appTypeName) {
		// The key is the prefix plus the raw app type name, for example "tae.caja.config.<name>".
		String dataID = TAE_CAJA_CONFIG_DIAMOND_DATA_ID_PREFIX + appTypeName;
		return getDiamondContent(API_CONFIGS_DIAMOND_GROUP_ID, dataID);
	}

	@Nonnull
	public static String getTaeCajaConfig(String appTypeName) {
		// Looks the name up in the cache that initTaeCajaConfigCache fills; a name that was never
		// loaded yields no cached entry.
		return taeCajaConfigCache.get(appTypeName);
	}

	@Nonnull
	public static String getDefaultCajaSetupJsURI() {
		// The caja.setup.js.uri system property overrides the built-in r3002 setup script path.
		return System.getProperty(CAJA_SETUP_JS_URI_PROPERTY_NAME, DEFAULT_CAJA_SETUP_JS_URI_PROPERTY_VALUE);
	}

	@Nonnull
	public static String getDefaultCajaJsURI() {
		// The caja.js.uri system property overrides the built-in combo path for the caja scripts.
		return System.getProperty(CAJA_JS_URI_PROPERTY_NAME, DEFAULT_CAJA_JS_URI_PROPERTY_VALUE);
	}

	/**
	 * 解析 tae.app.biz.typ.layout.component.mapping 配置项
	 *
	 * 格式：bizType#componentID,bizType#componentID,...
	 */
	protected static void initTaeAppBizTypeLayoutComponentMapping() {
		// Example: a value of "1#100,2#200" maps BizType.toBizType(1) to 100 and
		// BizType.toBizType(2) to 200. A missing or blank value only logs and leaves the existing
		// map untouched.
		String value = configsMap.get(TAE_APP_BIZ_TYPE_LAYOUT_COMPONENT_MAPPING_PROPERTY_NAME);
		if (StringUtils.isNotBlank(value)) {
			// StringUtils.split drops empty tokens, so "1#100,,2#200" still yields two pairs.
			String[] taeAppBizTypeLayoutComponentPairs = StringUtils.split(value, ",");
			for (String taeAppBizTypeLayoutComponent : taeAppBizTypeLayoutComponentPairs) {
				String[] bizTypeAndComponentID = StringUtils.split(taeAppBizTypeLayoutComponent, "#");
				// Adjacent "#" separators count as one, so "1##100" splits into two parts, while
				// "1#2#3" splits into three and is logged and skipped.
				if (bizTypeAndComponentID.length != 2) {
					if (logger.isErrorEnabled()) {
						String message = defaultMessage
								.getMessage("tae.app.biz.type.layout.component.mapping.config.error",
										new Object[] { API_CONFIGS_DIAMOND_GROUP_ID, API_CONFIGS_DIMAOND_DATA_ID,
												TAE_APP_BIZ_TYPE_LAYOUT_COMPONENT_MAPPING_PROPERTY_NAME });
						logger.error(message);
					}
				} else {
					String bizType = bizTypeAndComponentID[0];
					String ComponentID = bizTypeAndComponentID[1];
					// Integer.valueOf throws NumberFormatException on a non-numeric part. During
					// loadConfigs that exception ends the whole load, where ConfigsUpdateAction
					// catches and logs it.
					taeAppBizTypeLayoutComponentMapping
							.put(BizType.toBizType(Integer.valueOf(bizType)), Integer.valueOf(ComponentID));
				}
			}
		} else {
			if (logger.isErrorEnabled()) {
				String message = defaultMessage
						.getMessage("tae.app.biz.type.layout.component.mapping.config.missing",
								new Object[] { API_CONFIGS_DIAMOND_GROUP_ID, API_CONFIGS_DIMAOND_DATA_ID,
										TAE_APP_BIZ_TYPE_LAYOUT_COMPONENT_MAPPING_PROPERTY_NAME });
				logger.error(message);
			}
		}
	}

	public static Map<BizType, Integer> getTaeAppBizTypeLayoutComponentMapping() {
		return taeAppBizTypeLayoutComponentMapping;
	}

	protected static void initTaeAppTypeNameMapping() {
		// The same "a#b" CSV format as the biz type mapping, for example "1#shop,2#mall" maps 1 to
		// "shop" and 2 to "mall".
		String value = configsMap.get(TAE_APP_TYPE_NAME_MAPPING_PROPERTY_NAME);
		if (StringUtils.isNotBlank(value)) {
			String[] taeAppTypeNamePairs = StringUtils.split(value, ",");
			for (String taeAppTypeName : taeAppTypeNamePairs) {
				String[] typeAndName = StringUtils.split(taeAppTypeName, "#");
				if (typeAndName.length != 2) {
					if (logger.isErrorEnabled()) {
						String message = defaultMessage
								.getMessage("tae.app.type.name.mapping.config.error",
										new Object[] { API_CONFIGS_DIAMOND_GROUP_ID, API_CONFIGS_DIMAOND_DATA_ID,
												TAE_APP_TYPE_NAME_MAPPING_PROPERTY_NAME });
						logger.error(message);
					}
				} else {
					String type = typeAndName[0];
					String name = typeAndName[1];
					// A non-numeric type throws NumberFormatException out of this method, and the
					// pairs after it are not read.
					Integer typeValue = Integer.valueOf(type);
					taeAppTypeNameMapping.put(typeValue, name);
				}
			}
		} else {
			if (logger.isErrorEnabled()) {
				String message = defaultMessage
						.getMessage("tae.app.type.name.mapping.config.missing",
								new Object[] { API_CONFIGS_DIAMOND_GROUP_ID, API_CONFIGS_DIMAOND_DATA_ID,
										TAE_APP_TYPE_NAME_MAPPING_PROPERTY_NAME });
				logger.error(message);
			}
		}
	}

	@Nonnull
	protected static String getTaeCajaJsURI(String appTypeName) {
		String dataID = TAE_CAJA_JS_URL_DIAMOND_DATA_ID_PREFIX + appTypeName;
		String uri = getApiConfig(dataID);
		// Falls back when the per-app key is unset or blank: first the caja.js.uri system
		// property, then the built-in path.
		return StringUtils.defaultIfBlank(uri, getDefaultCajaJsURI());
	}

	@Nonnull protected static String getTaeCajaSetupJsURI(String appTypeName) {
		String dataID = TAE_CAJA_SETUP_JS_URL_DIAMOND_DATA_ID_PREFIX + appTypeName;
		String uri = getApiConfig(dataID);
		return StringUtils.defaultIfBlank(uri, getDefaultCajaSetupJsURI());
	}

	@Nonnull protected static String getSiteCajaJsURI(int siteID) {
		String dataID = SITE_CAJA_JS_URL_DIAMOND_DATA_ID_PREFIX + siteID;
		String uri = getApiConfig(dataID);
		return StringUtils.defaultIfBlank(uri, getDefaultCajaJsURI());
	}

	// A system property with the same key wins over configsMap; the result is null when neither
	// has the key.
	@Nullable protected static String getApiConfig(String key) {
		return System.getProperty(key, configsMap.get(key));
	}

	@Nonnull protected static String getSiteCajaSetupJsURI(int siteID) {
		String dataID = SITE_CAJA_SETUP_JS_URL_DIAMOND_DATA_ID_PREFIX + siteID;
		String uri = getApiConfig(dataID);
		return StringUtils.defaultIfBlank(uri, getDefaultCajaSetupJsURI());
	}

	@Nonnull public static String getSiteCajaSetupJsURL(int siteID) {
		return getAssetRootURL() + getSiteCajaSetupJsURI(siteID);
	}

	@Nonnull public static String getTaeCajaSetupJsURL(String appTypeName) {
		return getAssetRootURL() + getTaeCajaSetupJsURI(appTypeName);
	}

	private static String getAssetRootURL() {
		return HTTP_PREFIX + getAssetHost();
	}

	@Nonnull
	public static String getTaeCajaJsURL(String appTypeName) {
		return getAssetRootURL() + getTaeCajaJsURI(appTypeName);
	}

	@Nonnull public static String getSiteCajaJsURL(int siteID) {
		return getAssetRootURL() + getSiteCajaJsURI(siteID);
	}

	// A compile-time constant, so it is usable by getAssetRootURL even though it is declared below
	// the static block.
	public static final String HTTP_PREFIX = "http://";

	protected static void initApplySiteCache() {
		// Rebuilds the site map from the whole of configsMap on each load and merges it into the
		// cache.
		Map<Integer, ApplySite> sitesMap = SiteConfigParser.parse(ApplySiteConfigResolver.INSTANCE, configsMap);
		applySitesCache.putAll(sitesMap);
	}

	protected static void initSiteEngineLanguageCache() {
		Map<Integer, SiteEngineLanguage> siteEngineLanguagesMap = SiteConfigParser
				.parse(SiteEngineLanguageConfigResolver.INSTANCE, configsMap);
		siteEngineLanguagesCache.putAll(siteEngineLanguagesMap);
	}

	protected static void initSiteTemplateTypesCache() {
		Map<Integer, SiteTemplateType> siteTemplateTypesMap = SiteConfigParser
				.parse(SiteTemplateTypeConfigResolver.INSTANCE, configsMap);
		siteTemplateTypesCache.putAll(siteTemplateTypesMap);
	}

	// A read-only view of the live cache, so later reloads show through it.
	@Nonnull
	public static Map<Integer, ApplySite> getAppSitesMap() {
		return Collections.unmodifiableMap(applySitesCache);
	}

	@Nonnull
	public static Map<Integer, SiteTemplateType> getSiteTemplateTypesMap() {
		return Collections.unmodifiableMap(siteTemplateTypesCache);
	}
	
	public static long getModulePhpFileMaxSpace() {
		return get(MODULE_PHP_FILE_MAX_SPACE_PROPERTY_NAME, DEFAULT_MODULE_PHP_FILE_MAX_SPACE);
	}
	
	// The isNotBlank check is needed because StringUtils.isNumeric returns true for an empty
	// string. isNumeric accepts digits only, so "-5" or "1.5" falls back to the default, while a
	// digit string beyond the int range makes parseInt throw NumberFormatException.
	protected static int get(String propertyName, int defaultValue) {
		String value = get(propertyName);
		if (StringUtils.isNotBlank(value) && StringUtils.isNumeric(value)) {
			return Integer.parseInt(value);
		}
		return defaultValue;
	}

    // The page types that may be designed on a site (site.supported.design.page.type.<site>).
    public static List<PageType> getSiteSupportedDesignPageTypes(int siteID) {
        // Re-parses configsMap on every call instead of using a cache; the result for the given
        // site is looked up from that fresh parse.
        return SiteConfigParser.parse(SiteSupportedDesignPageTypeResolver.INSTANCE, configsMap).get(siteID);
    }

    public static SiteLayout getSiteLayout(int applySiteValue) {
        // siteLayoutsCache is keyed by strings, so the int site value is converted before lookup,
        // for example 3 becomes "3".
        return getSiteLayout(String.valueOf(applySiteValue));
    }

    public static SiteLayout getSiteLayout(String applySiteValue) {
        return siteLayoutsCache.get(applySiteValue);
    }

	// Same rules as the int version but parsed as long, so values up to Long.MAX_VALUE work; a
	// blank, signed or non-digit value returns the default.
	protected static long get(String propertyName, long defaultValue) {
		String value = get(propertyName);
		if (StringUtils.isNotBlank(value) && StringUtils.isNumeric(value)) {
			return Long.parseLong(value);
		}
		return defaultValue;
	}

	public static Set<String> getModuleStyleClassSelectorsWhileLists() {
		String value = configsMap.get(MODULE_STYLE_CLASS_SELECTORS_WHILE_LISTS_PROPERTY_NAME);
		Set<String> whileLists = DEFAULT_MODULE_STYLE_CLASS_SELECTORS_WHILE_LISTS;
		if (StringUtils.isNotBlank(value)) {
			// A configured CSV replaces the defaults entirely; for example "a,b" gives {"a", "b"}
			// without "tb-module".
			whileLists = Collections.unmodifiableSet(Sets.newHashSet(StringUtil.toList(value, ",")));
		}
		return whileLists;
	}

	// With no configured value, a new empty set is returned, so nothing is excluded by prefix.
	public static Set<String> getModuleStyleClassSelectorPrefixBlackList() {
		String value = configsMap.get(MODULE_STYLE_CLASS_SELECTORS_PREFIX_BLACK_LISTS);
		Set<String> blackList = Sets.newHashSet();
		if (StringUtils.isNotBlank(value)) {
			blackList = Collections.unmodifiableSet(Sets.newHashSet(StringUtil.toList(value, ",")));
		}
		return blackList;
	}

	// Called during static field initialization for DESIGN_RULES_DIAMOND_DATA_ID; it reads only a
	// system property, because configsMap has not been loaded at that point.
	protected static String initDesignRulesDiamondDataIdPrefix() {
		return getProperty(DESIGN_RULES_DIAMOND_DATA_ID_PREFIX, DEFAULT_DESIGN_RULES_DIAMOND_DATA_ID_PREFIX);
	}

	public static String getUserNick(String userNick) {
		// A null, empty or whitespace nick is replaced by the resolved default from getUserNick().
		return StringUtils.isBlank(userNick) ? getUserNick() : userNick;
	}

	@Nonnull
	public static String getSiteTemplateDefaultUserNick(int siteID) {
		// Builds the key from the prefix and the site ID and reads configsMap with no default.
		String propertyName = SITE_TEMPLATE_DEFAULT_USER_NICK_PROPERTY_NAME_PREFIX.concat(String.valueOf(siteID)).intern();
		return configsMap.get(propertyName);
	}

	// Each apply site ID is mapped to its nick in a new HashMap; sites without a nick map to null.
	@Nonnull
	public static Map<Integer, String> getSiteTemplateDefaultUserNicksMap() {
		Set<Integer> applySiteIDsSet = getApplySiteIDsSet();
		Map<Integer, String> siteTemplateDefaultUserNicksMap = Maps.newHashMap();
		for (Integer siteID : applySiteIDsSet) {
			String userNick = getSiteTemplateDefaultUserNick(siteID);
			siteTemplateDefaultUserNicksMap.put(siteID, userNick);
		}
		return siteTemplateDefaultUserNicksMap;
	}

	@Nonnull
	public static String getSystemModulesListSyncURL(String userNick) {
		String actualUserNick = getUserNick(userNick);
		return String.format(SYSTEM_MODULES_LIST_SYNC_URL_PATTERN, actualUserNick);
	}

	@Nonnull
	public static String getComponentSyncURL(String compId) {
		return String.format(COMPONENT_SYNC_URL_PATTERN, compId);
	}

	@Nonnull
	public static String getNoRenderComponentSyncURL(String compId) {
		return String.format(NORENDER_COMPONENT_SYNC_URL_PATTERN, compId);
	}

	// The URL for the resolved default nick, which is a system property, then configsMap, then
	// "demo_nick".
	public static String getDefaultSystemModulesListSyncURL() {
		String url = null;
		String userNick = getUserNick();
		url = getSystemModulesListSyncURL(userNick);
		return url;
	}

	public static String getUserNick() {
		// Only null in configsMap triggers "demo_nick"; an empty configured value is passed
		// through as is, and the user.nick system property overrides both.
		return getProperty(USER_NICK_PROPERTY_NAME,
				get(USER_NICK_PROPERTY_NAME) == null ? DEFAULT_NICK_NAME : get(USER_NICK_PROPERTY_NAME));
	}

	@Nullable
	public static String getDiamondContent(String groupID, String dataID) {

		String content = null;

		try {
			// SDK mode reads through the SDK client, otherwise through the default client; the
			// choice is made on each call.
			DiamondContentExportClient diamondContentExportClient =
					isSdkMode() ? SdkDiamondContentExportClient.INSTANCE : DefaultDiamondContentExportClient.INSTANCE;
			content = diamondContentExportClient.getContent(groupID, dataID);
		} catch (Exception e) {
			// Any exception, including a runtime one, is logged with both IDs and turned into a
			// null result rather than propagated.
			logger.error("[groupID=" + groupID + ",dataID=" + dataID + ",content=" + content + "]", e);
		}

		// Surrounding whitespace is trimmed, so callers that check isNotBlank treat
		// whitespace-only content as missing.
		return content != null ? content.trim() : content;
	}

	public static String getLocalContent(String resource) {
		return getLocalContent(resource, "UTF-8");
	}

	// Spring's DefaultResourceLoader resolves the string, so "classpath:" prefixes, URLs and plain
	// paths are all accepted. It returns null when the resource does not exist or cannot be read.
	public static String getLocalContent(String resource, String resourceEncoding) {

		Resource r = new DefaultResourceLoader().getResource(resource);

		if (!r.exists()) {
			logger.error(r.getDescription() + " is not exists, will be return null.");
			return null;
		}
		InputStream in = null;
		ByteArrayOutputStream bos = null;

		try {
			bos = new ByteArrayOutputStream();

			in = r.getInputStream();
			// Copies the stream through a 256-byte buffer into memory before decoding it all at
			// once, so multi-byte characters split across reads are decoded correctly.
			byte[] b = new byte[256];
			int len = -1;

			while ((len = in.read(b)) != -1) {
				bos.write(b, 0, len);
			}

			// An unknown encoding name throws UnsupportedEncodingException, which is an
			// IOException, so it is caught below and yields null.
			return new String(bos.toByteArray(), resourceEncoding);
		} catch (IOException e) {
			logger.error("load resource failed" + e.getMessage());
			return null;
		} finally {
			// Both streams are closed in finally, so the early returns above still release the
			// input stream.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					logger.error("close failed.");
				}
			}

			if (bos != null) {

				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

	}

	// Fetched live from the remote store on each call, with no caching here.
	public static String getTaeSdkTBMLFilterXMLConfigContent() {
		return getDiamondContent("com.taobao.tbmlfilter", "tbml-filter-tae-newsdk.xml");
	}

	public static String getTaeGridTBMLFilterXMLConfigContent() {
		return getDiamondContent("com.taobao.tbmlfilter", "tbml-filter-grid.xml");
	}

	// Supplies the properties text that loadSDKConfig passes to loadConfig.
	@Nullable
	public static String getApiConfigContent() {
		String apiConfigContent = getDiamondContent(API_CONFIGS_DIAMOND_GROUP_ID, API_CONFIGS_DIMAOND_DATA_ID);
		return apiConfigContent;
	}

	public static long getTemplateDirectoryMaxSpace() {
		return get(TEMPLATE_DIRECTORY_MAX_SPACE_PROPERTY_NAME, DEFAULT_TEMPLATE_DIRECTORY_MAX_SPACE);
	}

	// Returns the previous value for the key, or null. Writes here are overwritten by the next
	// periodic load whenever the remote content has the same key.
	public static String add(String key, String value) {
		return configsMap.put(key, value);
	}

	// Stores value.toString(), so a null value throws NullPointerException.
	public static String add(String key, Object value) {
		return configsMap.put(key, value.toString());
	}

	@Nonnull
	private static String initSitAdminRootURL() {
		return getProperty(SITE_ADMIN_ROOT_URL_PROPERTY_NAME, "http://shopdesign.example");
	}

	public static int getTemplateDirectoryMaxFileNumber() {
		return get(TEMPLATE_DIRECTORY_MAX_FILE_NUMBER_PROPERTY_NAME, DEFAULT_TEMPLATE_DIRECTORY_MAX_FILE_NUMBER);
	}

	public static int getDesignerModulesMaxsize() {
		return get(DESIGNER_MODULES_MAXSIZE_PROPERTY_NAME, DESIGNER_MODULES_MAXSIZE);
	}

	public static int getTemplateThemeNum() {
		return get(TEMPLATE_THEME_MAX_NUM_PROPERTY_NAME, DEFAULT_TEMPLATE_THEME_MAX_NUM);
	}

	// A raw lookup in configsMap with no system property override, unlike getApiConfig.
	protected static String get(String key) {
		String value = configsMap.get(key);
		return value;
	}

	protected static String get(String key, String defaultValue) {
		String value = get(key);
		// A blank value counts as unset, so "   " in configsMap yields the default.
		if (StringUtils.isBlank(value)) {
			value = defaultValue;
		}
		return value;
	}

	/**
	 * 取出所有配置的图片的URL前缀信息（建议使用getImageURLPrefixList()方法，其返回结果为只读）
	 * @return 多个图片URL前缀以逗号(`,`)分割
	 */
	@Nullable
	public static String getImageURLPrefixCSV() {
		return configsMap.get(IMAGE_URL_PREFIX_CSV_PROPERTY_NAME);
	}

	@Nonnull
	@ReadOnly
	public static List<String> getImageURLPrefixList() {
		// Splits the CSV returned by getImageURLPrefixCSV on commas.
		List<String> imageURLPrefixList = StringUtil.toList(getImageURLPrefixCSV(), ",");
		return imageURLPrefixList;
	}

	// Parses configContent as Java properties text and copies every entry into configsMap. It
	// returns true on success and false when parsing throws IOException.
	public static boolean loadConfig(String configContent) {

		boolean success = false;
		// A null configContent makes the StringReader constructor throw NullPointerException
		// before the try block, so that case is not reported as false.
		StringReader configReader = new StringReader(configContent);
		Properties properties = new Properties();
		try {
			try {
				properties.load(configReader);
				for (Map.Entry<Object, Object> entry : properties.entrySet()) {
					String name = entry.getKey().toString();
					String value = entry.getValue().toString();
					// Keys and values overwrite existing ones; keys absent from this content keep
					// their earlier values.
					configsMap.put(name, value);
				}
			} catch (IOException e) {
				if (logger.isErrorEnabled()) {
					String message = defaultMessage
							.getMessage("invalid.tae.sdk.api.config.content", new Object[] { configContent });
					logger.error(message, e);
				}
				// The finally block still runs on this early return, clearing the temporary
				// Properties and closing the reader.
				return success;
			}
			success = true;
		} finally {
			properties.clear();
			IOUtils.closeQuietly(configReader);
		}
		return success;
	}

	/**
	 * load sdk call configs from local resource or remote server.
	 * 
	 */
	public static void loadSDKConfig() {
		// When the fetch fails or is blank, the caches below are still rebuilt from whatever
		// configsMap already holds.
		String configContent = getApiConfigContent();
		// Content loaded here must land in configsMap before the init steps that parse it.
		if (StringUtils.isNotBlank(configContent)) {
			loadConfig(configContent);
		}
		//init ApplySite cache.
		initApplySiteCache();

		//init SiteTemplateType cache.
		initSiteTemplateTypesCache();

		//init SiteEngineLanguage cache.
		initSiteEngineLanguageCache();

		//init site sale types
		initSiteSaleTypesCache();

		//init SiteTBMLFilterConfig cache.
		initSiteTBMLFilterConfigsCache();

		//init TAE App Type Name Mapping.
		initTaeAppTypeNameMapping();

		//init TAE App Biz Type Layout Component Mapping.
		initTaeAppBizTypeLayoutComponentMapping();
	}

	@Nullable
	public static String getTaeAppName(Integer appTypeValue) {
		// Returns null for a type value with no mapping entry.
		return taeAppTypeNameMapping.get(appTypeValue);
	}

	@Nonnull
	public static Collection<String> getTaeAppNames() {
		// A live view of the mapping's values, which changes when a reload adds entries.
		return taeAppTypeNameMapping.values();
	}

	@Nullable
	public static SiteSaleType getSiteSaleType(int siteID) {
		return siteSaleTypesCache.get(siteID);
	}

	@Nonnull
	public static Map<Integer, SiteSaleType> getSiteSaleTypesMap() {
		// A read-only view of the live cache, filled by initSiteSaleTypesCache during
		// loadSDKConfig.
		return Collections.unmodifiableMap(siteSaleTypesCache);
	}

	public static String getCajaServiceURI() {
		// The caja.service.uri system property wins; otherwise IS_ONLINE_SERVER, fixed at class
		// load, picks between the two built-in URLs.
		return getProperty("caja.service.uri",
				IS_ONLINE_SERVER ? "http://zxn.example/tbcajaService.htm"
						: "http://zxn.daily.example/tbcajaService.htm");
	}

	public static long getModuleJavaScriptFileMaxSpace() {
		return get(MODULE_JAVASCRILT_FILE_MAX_SPACE_PROPERTY_NAME, DEFAULT_MODULE_JAVASCRILT_FILE_MAX_SPACE);
	}
	
	public static int getModuleJavaScriptFileMaxNumber() {
		return get(MODULE_JAVASCRILT_FILE_MAX_NUMBER_PROPERTY_NAME, DEFAULT_MODULE_JAVASCRILT_FILE_MAX_NUMBER);
	}

	// Reflects only offlineModeSwitcher; the HttpClientUtil offline mode set in the static block
	// is toggled separately.
	public static boolean isOfflineMode() {
		return offlineModeSwitcher.isOn();
	}

	public static void enableOfflineMode() {
		offlineModeSwitcher.turnOn();
	}

	public static void disableOfflineMode() {
		offlineModeSwitcher.turnOff();
	}

	public static Set<String> getSupportedEngineLanguagesSet(int siteID) {
		// Sites with no entry get the shared default set of groovy and php.
		SiteEngineLanguage siteEngineLanguage = siteEngineLanguagesCache.get(siteID);
		if (siteEngineLanguage == null) {
			return DEFAULT_SUPPORTED_ENGINE_LANGUAGES_SET;
		}
		return siteEngineLanguage.getSupportedEngineLanguagesSet();
	}

	@Nonnull
	@NotEmpty
	public static Set<String> getSupportedImageFileExtensionNamesSet() {
		// Entries that do not start with "." are dropped, so "jpg,.png,.webp" gives {".png",
		// ".webp"}. If none survive, or the value is blank, the default {".jpg", ".png", ".gif"}
		// is returned.
		String value = get(SUPPORTED_IMAGE_FILE_EXTENSION_NAMES_CSV_PROPERTY_NAME);
		if (StringUtils.isNotBlank(value)) {
			Set<String> supportedImageFileExtensionNamesSet = Sets.newLinkedHashSet();
			List<String> extensionNamesList = StringUtil.toList(value, ",");
			for (String extensionName : extensionNamesList) {
				if (extensionName.startsWith(".")) {
					supportedImageFileExtensionNamesSet.add(extensionName);
				}
			}
			// Prevents a configured value made up only of invalid entries from producing an empty
			// set.
			if (!supportedImageFileExtensionNamesSet.isEmpty()) {
				return Collections.unmodifiableSet(supportedImageFileExtensionNamesSet);
			}
		}
		return DEFAULT_SUPPORTED_IMAGE_FILE_EXTENSION_NAMES_SET;
	}

	public static boolean isSdkMode() {
		return sdkModeSwitcher.isOn();
	}

	// Reads only JVM system properties; configsMap is never consulted here.
	private static String getProperty(String propertyKey, String defaultValue) {
		return System.getProperty(propertyKey, defaultValue);
	}

	/**
	 * @see com.taobao.tae.sdk.api.config.Configs#getApplySiteIDsSet()
	 */
	@Deprecated
	public static final Collection<Integer> getApplySites() {
		return applySitesCache.keySet();
	}

	// A live key-set view of applySitesCache, so loops over it see sites added by a concurrent
	// reload without failing.
	public static final Set<Integer> getApplySiteIDsSet() {
		return applySitesCache.keySet();
	}

	@Nullable
	public static ApplySite getApplySite(int siteID) {
		ApplySite applySite = applySitesCache.get(siteID);
		return applySite;
	}

	@Nullable
	public static ApplySite getApplySite(String siteID) throws NumberFormatException {
		// Integer.parseInt throws NumberFormatException for null or non-numeric input, which is
		// why the method declares it.
		ApplySite applySite = applySitesCache.get(Integer.parseInt(siteID));
		return applySite;
	}

	// Non-numeric, signed or blank values fall back to 50.
	public static final int getModuleParametersMaxSize() {
		return get(MODULE_PARAMETERS_MAX_SIZE_PROPERTY_NAME, DEFAULT_MODULE_PARAMETERS_MAX_SIZE);
	}

	public static final int getSystemModuleSyncTimeInterval() {
		return get(SYSTEM_MODULE_SYNC_TIME_INTERVAL_PROPERTY_NAME,
				DEFAULT_SYSTEM_MODULE_SYNC_TIME_INTERVAL);
	}

	public static String getSystemModulesSyncURL() {
		// The default URL is computed on every call, even when a configured URL is present and
		// returned instead.
		return get(SYSTEM_MODULES_LIST_SYNC_URL_PROPERTY_NAME, getDefaultSystemModulesListSyncURL());
	}


	public static String getAssetHost() {
		// Read on each call; the asset root URL and caja script URLs all build on this host.
		return getProperty("assets.host", "assets.example");
	}

	public static int getSDKWebServerPort() {
		// Integer.getInteger falls back to 8080 when sdk.web.port is missing or not an integer.
		return Integer.getInteger("sdk.web.port", 8080);
	}

	public static String getSDKWebServerHost() {
		// NetworkUtil.getLocalHostAddress() runs on every call, even when sdk.web.host is set.
		return System.getProperty("sdk.web.host", NetworkUtil.getLocalHostAddress());
	}

	public static String getDesignRulesDiamondDataId(String postfix) {
		// For example, the postfix "abc" gives the data ID prefix followed by "abc.xml"; the
		// prefix was fixed at class load.
		return String.format(DESIGN_RULES_DIAMOND_DATA_ID, postfix);
	}

	public static String getDesignRulesDiamondGroupId() {
		// The system property overrides the public static default group ID, which is itself
		// assignable at run time.
		return getProperty(DESIGN_RULES_DIAMOND_GROUPID, DEFAULT_DESIGN_RULES_DIAMOND_GROUPID);
	}

	@Nonnull
	public static Collection<SiteTBMLFilterConfig> getSiteTBMLFilterConfigs() {
		// A live view of the cache values, in no defined order.
		return siteTBMLFilterConfigCache.values();
	}

	// Collects the configured file name of every cached filter config into a new list, sized to
	// the cache at the time of the call.
	public static List<String> getAllTbmlfilterConfigFiles() {
		int size = siteTBMLFilterConfigCache.size();
		List<String> files = Lists.newArrayListWithExpectedSize(size);
		for (SiteTBMLFilterConfig siteTBMLFilterConfig : siteTBMLFilterConfigCache.values()) {
			String configFileName = siteTBMLFilterConfig.getConfigFileName();
			files.add(configFileName);
		}
		return files;
	}

	public static String getTbmlfilterId(String siteCategoryId) {
		// The string site category ID is parsed to an int, so non-numeric input throws
		// NumberFormatException.
		SiteTBMLFilterConfig siteTBMLFilterConfig = siteTBMLFilterConfigCache.get(Integer.parseInt(siteCategoryId));
		// Returns null when no config is cached for that ID; otherwise it returns getVersion() +
		// getConfigID() of the cached config.
		return siteTBMLFilterConfig == null ? null : siteTBMLFilterConfig.getVersion() + siteTBMLFilterConfig.getConfigID();
	}

	public static String[] getTemplateSupportedResponseVersions() {
		// With no or blank configured value this uses "990,1190", which splits into ["990",
		// "1190"].
		String responseVersion = get(TEMPLATE_RESPONSE_VERSION_PROPERTY_NAME, DEFAULT_TEMPLATE_RESPONSE_VERSION);
		return StringUtils.split(responseVersion,",");
	}

	private static void initSiteSaleTypesCache() {
		// Merges the sale types parsed from the current configsMap into the cache on each load.
		Map<Integer, SiteSaleType> siteSaleTypesMap = SiteConfigParser
				.parse(SiteSaleTypeConfigResolver.INSTANCE, configsMap);
		siteSaleTypesCache.putAll(siteSaleTypesMap);
	}

	private static void initSiteTBMLFilterConfigsCache() {
		// Merges the filter configs parsed from the current configsMap into the cache on each
		// load.
		Map<Integer, SiteTBMLFilterConfig> siteTBMLFilterConfigMap = SiteConfigParser
				.parse(SiteTBMLFilterConfigResolver.INSTANCE, configsMap);
		siteTBMLFilterConfigCache.putAll(siteTBMLFilterConfigMap);
	}

	@Nullable
	public static SiteTBMLFilterConfig getSiteTBMLFilterConfig(int siteID) {
		return siteTBMLFilterConfigCache.get(siteID);
	}

    /**
     * Diamond配置项定时更新任务（内部静态类）
     */
    private static class ConfigsUpdateAction implements Runnable {

        @Override
        public void run() {
            // Catching Throwable keeps one failed load from propagating. During class
            // initialization, an escaped exception would fail the class. Under
            // scheduleAtFixedRate, it would cancel every later run.
            try {
                loadConfigs();
            } catch (Throwable e) {
                if (logger.isErrorEnabled()) {
                    logger.error(e.getMessage(), e);
                }
            }
        }
    }

	public static void main(String[] args) {
		// Class initialization has already run loadConfigs once through the static block, so this
		// triggers a second full load.
		loadConfigs();
	}

}
