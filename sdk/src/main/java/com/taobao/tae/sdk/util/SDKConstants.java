/*
 * Resolves the SDK home directory once, when the class is initialised, along with the paths under
 * it, the asset-host URL prefixes and a few tunables. DCSDK_HOME is read from the environment
 * first and then from a system property of the same name. A missing, empty or nonexistent home
 * path, or a blank assets.host, throws InstantiationError, so the class fails to initialise and
 * later uses of it fail as well. Each *_PATH field joins the absolute home path to a fixed
 * directory name.
 */
package com.taobao.tae.sdk.util;

import com.taobao.commons.util.message.CallerClassMessage;

import java.io.File;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;

public final class SDKConstants {
	public final static String VERSION = "2.0.0";
	public final static String DCSDK_HOME_ENV_VARIABLE_NAME = "DCSDK_HOME";
	public final static String SDK_HOME_PATH;
	public final static String SDK_STATUS_KEY = "sdk.startup.status";
	public final static String ASSERT_HOST_SYSTEM_PROPERTY_KEY = "assets.host";
	public final static String ASSERT_HOST_SYSTEM_PROPERTY_VALUE;
	public final static String SYSTEM_MODULES_COMBINED_CSS_URL_PREFIX;
	public final static String SYSTEM_MODULES_COMBINED_JS_URL_PREFIX;
	/**
	 * This must be declared above the static block, because static initialisers run in textual
	 * order and the block uses it to build the assets-host error message.
	 */
	private final static CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;
	public final static String SYSTEM_MODULES_JS_URL_COMMON_FOLDER;
	public final static int MODULE_PARAMS_FORM_FIELDS_NUMBER;
	public final static String SYSTEM_PROPERTIES_CSV_FILE_NAME = "sdk_system_properties.csv";
	public final static String CURRENT_SDK_VERSION_KEY = "current.sdk.version";
	public final static String DB_DIR_NAME = "db";
	public final static String DB_PATH;
	public final static String SYSTEM_MODULES_DATA_PATH;
	public final static String CONFIG_DIR_NAME = "conf";
	public final static String HTDOCS_DIR_NAME = "htdocs";
	public final static String APPS_DIR_NAME = "apps";
	public final static String APPS_PATH;
	public final static String APP_XML_DESCRIPTOR_FILE_NAME = "app.xml";
	public final static String HTDOCS_PATH;
	public final static String DEFAULT_DESCRIPTOR_FILE_NAME = "webdefault.xml";
	public final static String APP_DESCRIPTOR_FILE_NAME = "app_web.xml";
	public final static String TAE_APP_CONFIG_PROPERTIES_FILE_LOCATION = "/META-INF/conf/TAE-app-config.properties";
	public final static String TAE_APP_DATA_SOURCE_ATTRIBUTE_NAME = "tae.app.data.source";
	public final static String DB_PROPERTIES_FILE_NAME = "db.properties";
	public final static String DB_EMBEDDED_DB_DIR_NAME = "sdk_db";
	public final static String DB_SCRIPTS_DIR_NAME = "scripts";
	public final static String DB_DML_SCRIPTS_DIR_NAME = "DML";
	public final static String DB_DDL_SCRIPTS_DIR_NAME = "DDL";
	public final static String DB_INIT_STATUS_FILE_NAME = "db_init.status";
	public final static String BIN_DIR_NAME = "bin";
	public final static String BIN_PATH;
	public final static String LOGS_DIR_NAME = "logs";
	public final static String TEMP_DIR_NAME = "temp";
	public final static String DOCS_DIR_NAME = "docs";
	public final static String DOCS_PATH;
	public final static String TEMP_PATH;
	public final static String LOGS_PATH;
	public final static String CONFIG_PATH;

	/** The address of the Caja JavaScript runtime that cajoled module scripts need. */
	public final static String CAJA_JS_URL = System.getProperty("caja.js.url", "");

	public final static String CURRENT_TEMPLATE_ID_THREAD_LOCAL_KEY = "current.template.id";
	public static final String VALIDATION_LOG_DIRECTORY_NAME = ".validation";

	static {
		// An environment value that is non-empty takes precedence; the system property is
		// consulted only when the environment value is missing or empty.
		String sdkHomePath = (System.getenv(DCSDK_HOME_ENV_VARIABLE_NAME));
		if ((sdkHomePath == null) || sdkHomePath.isEmpty()) {
			sdkHomePath = System.getProperty(DCSDK_HOME_ENV_VARIABLE_NAME);
		}
		if ((sdkHomePath == null) || sdkHomePath.isEmpty()) {
			throw new InstantiationError(
			    "Please set the environment variable or system's property[" + SDKConstants.DCSDK_HOME_ENV_VARIABLE_NAME
			        + "],or system can't be available!");
		} else {
			File sdkHome = new File(sdkHomePath);
			// Relative values are resolved against the working directory; for example, DCSDK_HOME
			// "sdk" run from /opt gives SDK_HOME_PATH "/opt/sdk".
			sdkHomePath = sdkHome.getAbsolutePath();
			// Only existence is checked, so a regular file at that path is also accepted.
			if (!sdkHome.exists()) {
				throw new InstantiationError("The SDK HOME path can't be found at [" + sdkHomePath
				    + "] , please set correct file system path for SDK's environment variable or system's property["
				    + SDKConstants.DCSDK_HOME_ENV_VARIABLE_NAME + "]");
			}
			sdkHome = null;
		}
		// Every blank final field has to be definitely assigned exactly once in this block, so a
		// new path constant must be set here after SDK_HOME_PATH.
		SDK_HOME_PATH = sdkHomePath;
		sdkHomePath = null;
		ASSERT_HOST_SYSTEM_PROPERTY_VALUE = System.getProperty(ASSERT_HOST_SYSTEM_PROPERTY_KEY,
		    "assets.example");
		// The resolved host, including the "assets.example" default, is written back as a system
		// property so that code reading assets.host later sees the same value.
		System.setProperty(ASSERT_HOST_SYSTEM_PROPERTY_KEY, ASSERT_HOST_SYSTEM_PROPERTY_VALUE);

		// Because the default is not blank, this fails only when assets.host is explicitly set to
		// a blank value.
		if (StringUtils.isBlank(ASSERT_HOST_SYSTEM_PROPERTY_VALUE)) {
			String message = defaultMessage.getMessage("assets.host.not.config", ASSERT_HOST_SYSTEM_PROPERTY_KEY);
			System.err.println(message);
			throw new InstantiationError(message);
		}

		// With host "assets.example", both prefixes become "assets.example/??", so the CSS and JS
		// prefixes are always identical.
		SYSTEM_MODULES_COMBINED_CSS_URL_PREFIX = ASSERT_HOST_SYSTEM_PROPERTY_VALUE + "/??";
		SYSTEM_MODULES_COMBINED_JS_URL_PREFIX = ASSERT_HOST_SYSTEM_PROPERTY_VALUE + "/??";
		SYSTEM_MODULES_JS_URL_COMMON_FOLDER = System.getProperty("system.module.common.js.uri",
		    "/apps/taesite/platinum/scripts/common/mods/shop/");
		// A non-numeric module.params.form.fields value makes Integer.valueOf throw
		// NumberFormatException, which also aborts class initialisation; when unset it is 5.
		MODULE_PARAMS_FORM_FIELDS_NUMBER = Integer
		    .valueOf(System.getProperty("module.params.form.fields", "5"));
		DB_PATH = (SDK_HOME_PATH + File.separator + DB_DIR_NAME);
		// This is derived from DB_PATH, so it must be assigned after it; home /opt/sdk gives
		// /opt/sdk/db/system_modules_data.
		SYSTEM_MODULES_DATA_PATH = (DB_PATH + File.separator + "system_modules_data");
		APPS_PATH = (SDK_HOME_PATH + File.separator + APPS_DIR_NAME);
		HTDOCS_PATH = (SDK_HOME_PATH + SystemUtils.FILE_SEPARATOR + HTDOCS_DIR_NAME);
		BIN_PATH = (SDK_HOME_PATH + File.separator + BIN_DIR_NAME);
		DOCS_PATH = (SDK_HOME_PATH + File.separator + DOCS_DIR_NAME);
		TEMP_PATH = (SDK_HOME_PATH + File.separator + TEMP_DIR_NAME);
		LOGS_PATH = (SDK_HOME_PATH + File.separator + LOGS_DIR_NAME);
		CONFIG_PATH = (SDK_HOME_PATH + File.separator + CONFIG_DIR_NAME);
	}
}
