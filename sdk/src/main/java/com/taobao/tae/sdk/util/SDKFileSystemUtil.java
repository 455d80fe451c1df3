/*
 * Maps the SDK's on-disk layout to File objects: fixed directories under the SDK home, per-app
 * paths under apps/${app-name}, sibling files named after a JavaScript file, and module assets
 * found under htdocs. Most methods only join path parts and never touch the disk;
 * nodeJsProgramFile, getAppDirectoriesList and the getAllModule... scans are the ones that check
 * or list what exists. Roots come from SDKConstants, except developmentSDKPropertiesFile, which
 * reads DCSDK_HOME itself. Monitoring calls go to the shared WatchServiceFileChangeMonitor
 * instance, and template and module lookups go through FileSystemUtil.
 */
package com.taobao.tae.sdk.util;

import com.google.common.collect.Sets;
import com.taobao.commons.annotation.ReadOnly;
import com.taobao.commons.io.file.monitor.FileChangeNotificationListener;
import com.taobao.commons.io.file.monitor.WatchServiceFileChangeMonitor;
import com.taobao.tae.sdk.api.util.FileSystemUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.SystemUtils;

public final class SDKFileSystemUtil {


	/** home/bin/node (node.exe on Windows), or null when the SDK ships no Node.js program. */
	public static File nodeJsProgramFile() {
		// The name is picked by the running OS; on any non-Windows system the binary is plain
		// node.
		File nodeJsProgramFile = new File(SDKConstants.BIN_PATH, SystemUtils.IS_OS_WINDOWS ? "node.exe" : "node");
		// isFile is false both for a missing path and for a directory with that name, so both
		// cases give null and callers must check for it.
		return nodeJsProgramFile.isFile() ? nodeJsProgramFile : null;
	}

	/**
	 * home/conf/sdk.dev.properties, read after sdk.std.properties in development mode. It is found
	 * from DCSDK_HOME itself, since SDKConstants must not be set up before those files are applied.
	 */
	public static File developmentSDKPropertiesFile() {
		// The system property wins over the environment variable of the same name, so a -D option
		// can point at a different home than the environment does.
		String sdkHomePath = System.getProperty(SDKConstants.DCSDK_HOME_ENV_VARIABLE_NAME);
		if (sdkHomePath == null) {
			sdkHomePath = System.getenv(SDKConstants.DCSDK_HOME_ENV_VARIABLE_NAME);
		}
		// If neither is set, sdkHomePath is null and new File(null) throws NullPointerException.
		File sdkHome = new File(sdkHomePath);
		return new File(new File(sdkHome, SDKConstants.CONFIG_DIR_NAME), "sdk.dev.properties");
	}

	/** The cajoled copy of a JavaScript file beside it: a/b.js gives a/b_ed.js. */
	public static File getCajaedJsFile(File jsFile) {
		// getBaseName drops only the last extension and any directory part, so a/b.min.js gives
		// a/b.min_ed.js; for a bare name such as b.js the parent is null and the result is the
		// relative file b_ed.js.
		return new File(jsFile.getParentFile(), FilenameUtils.getBaseName(jsFile.getName()) + "_ed.js");
	}

	/** The log of a JavaScript file's cajoling errors beside it: a/b.js gives a/b.js.error.log. */
	public static File getErrorLogFile(File jsFile) {
		// Unlike getCajaedJsFile the whole name, extension included, is kept, and a bare name
		// gives a relative log path.
		return new File(jsFile.getParentFile(), jsFile.getName() + ".error.log");
	}

	/** The listeners that the file monitor holds for the file; empty when it is not monitored. */
	public static List<FileChangeNotificationListener> getFileChangeNotificationListenersList(File file) {
		return WatchServiceFileChangeMonitor.INSTANCE.getListenersList(file);
	}

	/** Has the file monitor tell the listeners of the file's changes. */
	public static void addMonitoredFile(File file, FileChangeNotificationListener listener, FileChangeNotificationListener... listeners) {
		// The first listener is a separate parameter so a call must name at least one; it is
		// registered first, then the varargs ones in argument order, each by its own register
		// call.
		WatchServiceFileChangeMonitor.INSTANCE.register(file, listener);
		for (FileChangeNotificationListener other : listeners) {
			WatchServiceFileChangeMonitor.INSTANCE.register(file, other);
		}
	}

	public static String getSDKHomePath() {
		// Raw string form of the same home path that sdkHome() wraps in a File.
		return SDKConstants.SDK_HOME_PATH;
	}

	/** home/apps */
	public static File appsDirectory() {
		return new File(sdkHome(), "apps");
	}

	/** home/packages */
	public static File packagesDirectory() {
		return new File(sdkHome(), "packages");
	}

	/** home/apps/${app-name} */
	public static File appDirectory(String appName) {
		return new File(appsDirectory(), appName);
	}

	/** home/apps/${app-name}/app.yml */
	public static File appYamlConfigFile(String appName) {
		return new File(appDirectory(appName), "app.yml");
	}

	/** home/app_backup/${app-name}: the files removed from an app, kept under their paths in apps/ */
	public static File appBackupDirectory(String appName) {
		// The backup tree sits beside apps/, not inside the app's own directory, so deleting
		// apps/${app-name} leaves it in place.
		return new File(new File(sdkHome(), "app_backup"), appName);
	}

	public static File logsDirectory() {
		// Built from SDKConstants.LOGS_PATH rather than from sdkHome(); htdocs, tempDirectory and
		// docsDirectory below work the same way with their own constants.
		return new File(SDKConstants.LOGS_PATH);
	}

	public static File validationLogDirectory() {
		// The leading dot makes this a hidden directory on Unix-like systems.
		return new File(logsDirectory(), ".validation");
	}

	public static File defaultsDescriptor()
	{
		return new File(configDirectory(), "webdefault.xml");
	}

	/** the global application web xml. */
	public static File appDescriptor()
	{
		return new File(configDirectory(), "app_web.xml");
	}

	/** logs/.validation/template-${templateDirectoryName}.log */
	public static File templateValidationLogFile(String templateDirectoryName) {
		File templateValidationLogFile = new File(validationLogDirectory(), templateValidationLogFileName(templateDirectoryName));
		return templateValidationLogFile;
	}

	public static String templateValidationLogFileName(String templateDirectoryName) {
		// The name is not escaped: a templateDirectoryName of a/b yields template-a/b.log, which
		// File then resolves as a subdirectory of .validation.
		StringBuilder nameBuilder = new StringBuilder("template-").append(templateDirectoryName).append(".log");
		return nameBuilder.toString();
	}

	/** home/apps/${app-name}/db */
	public static File appDBDirectory(String appName) {
		File appDirectory = appDirectory(appName);
		File appDBDirectory = new File(appDirectory, "db");
		return appDBDirectory;
	}

	/**
	 * home/apps/${app-name}/db/sdk_db/${app-name}
	 */
	public static File appEmbededDBDirectory(String appName) {
		File embededDBDirectory = new File(appDBDirectory(appName), "sdk_db");
		File appDBEmbededDirectory = null;
		// The app name appears twice in the path: shop gives apps/shop/db/sdk_db/shop.
		appDBEmbededDirectory = new File(embededDBDirectory, appName);
		return appDBEmbededDirectory;
	}

	/** home/apps/${app-name}/db/scripts */
	public static File appDBScriptsDirectroy(String appName) {
		File appDBDirectory = appDBDirectory(appName);
		File appDBScriptDirectroy = new File(appDBDirectory, "scripts");
		return appDBScriptDirectroy;
	}

	/** home/apps/${app-name}/db/scripts/DML */
	public static File appDMLScriptsDirectroy(String appName) {
		File appDBScriptsDirectroy = appDBScriptsDirectroy(appName);
		File appDMLScriptsDirectroy = new File(appDBScriptsDirectroy, "DML");
		return appDMLScriptsDirectroy;
	}

	/** home/apps/${app-name}/db/scripts/DDL */
	public static File appDDLScriptsDirectroy(String appName) {
		File appDBScriptsDirectroy = appDBScriptsDirectroy(appName);
		File appDMLScriptsDirectroy = new File(appDBScriptsDirectroy, "DDL");
		return appDMLScriptsDirectroy;
	}

	/** home/apps/${app-name}/db/conf */
	public static File appDBConfigDirectory(String appName) {
		File appDBDirectory = appDBDirectory(appName);
		File appDBConfigDirectory = new File(appDBDirectory, "conf");
		return appDBConfigDirectory;
	}

	/** home/apps/${app-name}/db/conf/db.properties */
	public static File appDBPropertiesFile(String appName) {
		File appDBConfigDirectory = appDBConfigDirectory(appName);
		File appDBPropertiesFile = new File(appDBConfigDirectory, "db.properties");
		return appDBPropertiesFile;
	}

	/** home/apps/${app-name}/db/db_init.status */
	public static final File appDBInitStatusFile(String appName) {
		File appDBDirectory = appDBDirectory(appName);
		File appDBInitStatusFile = new File(appDBDirectory, "db_init.status");
		return appDBInitStatusFile;
	}

	/** home/db/init/tables: the SQL scripts that make the tables of the SDK database (SdkDBTablesInitializer). */
	public static File tablesInitDataDirectory() {
		// The child string spans two levels joined by /; java.io.File normalizes that separator,
		// so the path also resolves on Windows.
		return new File(dbDirectory(), "init/tables");
	}

	public static File sdkHome() {
		return new File(SDKConstants.SDK_HOME_PATH);
	}

	public static File dbDirectory() {
		return new File(sdkHome(), "db");
	}

	public static File configDirectory() {
		return new File(sdkHome(), "conf");
	}

	public static File systemPropertiesCsvFile() {
		return new File(dbDirectory(), "sdk_system_properties.csv");
	}

	public static File htdocs() {
		return new File(SDKConstants.HTDOCS_PATH);
	}

	public static File apps() {
		// Alias of appsDirectory(); both return equal paths.
		return appsDirectory();
	}

	public static File tempDirectory() {

		File tempDirectory = new File(SDKConstants.TEMP_PATH);

		return tempDirectory;
	}

	public static File docsDirectory() {
		return new File(SDKConstants.DOCS_PATH);
	}

	@Nonnull
	@ReadOnly
	public static List<File> getAppDirectoriesList() {

		// The filter decides which entries of apps/ count as app directories; its rules are in
		// AppDirectoryFileFilter.
		AppDirectoryFileFilter fitler = AppDirectoryFileFilter.getSingleton();
		File appsDirectory = appsDirectory();
		// listFiles returns null rather than an empty array when apps/ is missing, is not a
		// directory or cannot be read.
		File[] appDirectories = appsDirectory.listFiles(fitler);

		if (appDirectories == null) {
			return Collections.emptyList();
		}

		// Arrays.asList is fixed-size, so callers cannot add or remove entries; the order is
		// whatever listFiles gives, which the JDK does not promise to be sorted.
		return Arrays.asList(appDirectories);
	}

	public static File getCategoryDataDirectory() {
		return new File(tempDirectory(), "category-data");
	}

	public static File getCategoryDataJsonFile(String templateDirectoryName, String moduleID) {

		File catagoryDataDirectory = getCategoryDataDirectory();
		File templateCatagoryDataDirectory = new File(catagoryDataDirectory, templateDirectoryName);
		File catagoryDataJsonFile = new File(templateCatagoryDataDirectory, moduleID + ".json");

		return catagoryDataJsonFile;
	}

	@Nonnull
	@ReadOnly
	public static Set<File> getAllModulesStyleSheetsDirectoriesSet() {

		// Walks htdocs, then each template, then each module, collecting the stylesheet
		// directories that exist on disk; the HashSet drops duplicates and keeps no order.
		File htdocsDirectory = htdocs();
		List<File> templateDirectoriesList = FileSystemUtil.findTemplateDirectoriesList(htdocsDirectory);
		// With no templates the immutable empty set is enough, because the add inside the loop is
		// never reached; otherwise a mutable HashSet is needed.
		Set<File> allModulesStyleSheetsDirectoriesSet = templateDirectoriesList.isEmpty() ? Collections.<File> emptySet() : Sets
				.<File> newHashSet();
		for (File templateDirectory : templateDirectoriesList) {

			List<File> moduleDirectoriesList = FileSystemUtil.findModularDirectoriesList(templateDirectory);
			for (File moduleDirectory : moduleDirectoriesList) {

				File moduleStyleSheetsDirectory = FileSystemUtil.moduleStyleSheetsDirectory(moduleDirectory);

				if (moduleStyleSheetsDirectory.exists()) {
					allModulesStyleSheetsDirectoriesSet.add(moduleStyleSheetsDirectory);
				}

			}
		}

		// The read-only wrapper is a view over a set built fresh on this call, which no other code
		// holds.
		return Collections.unmodifiableSet(allModulesStyleSheetsDirectoriesSet);
	}

	@Nonnull
	@ReadOnly
	public static Set<File> getAllModulesJavaScriptDirectoriesSet() {

		// Same walk as getAllModulesStyleSheetsDirectoriesSet, with moduleJavaScriptDirectory in
		// place of the stylesheet lookup.
		File htdocsDirectory = htdocs();
		List<File> templateDirectoriesList = FileSystemUtil.findTemplateDirectoriesList(htdocsDirectory);
		Set<File> allModulesJavaScriptDirectoriesSet = templateDirectoriesList.isEmpty() ? Collections.<File> emptySet() : Sets
				.<File> newHashSet();
		for (File templateDirectory : templateDirectoriesList) {

			List<File> moduleDirectoriesList = FileSystemUtil.findModularDirectoriesList(templateDirectory);
			for (File moduleDirectory : moduleDirectoriesList) {

				File moduleJavaScriptDirectory = FileSystemUtil.moduleJavaScriptDirectory(moduleDirectory);

				if (moduleJavaScriptDirectory.exists()) {
					allModulesJavaScriptDirectoriesSet.add(moduleJavaScriptDirectory);
				}

			}
		}

		return Collections.unmodifiableSet(allModulesJavaScriptDirectoriesSet);
	}

	@Nonnull
	@ReadOnly
	public static Set<File> getAllModulesThemeCssFilesSet() {

		File htdocsDirectory = htdocs();
		List<File> templateDirectoriesList = FileSystemUtil.findTemplateDirectoriesList(htdocsDirectory);
		// The empty set is again enough when there are no templates, since addAll is only called
		// inside the loop.
		Set<File> allModulesThemeFilesSet = templateDirectoriesList.isEmpty() ? Collections.<File> emptySet() : Sets
				.<File> newHashSet();
		for (File templateDirectory : templateDirectoriesList) {

			// Theme CSS files are gathered per template, not per module, and are added without an
			// existence check here.
			Set<File> moduleThemeCssFilesSet = FileSystemUtil.getModuleThemeCssFilesSet(templateDirectory);
			allModulesThemeFilesSet.addAll(moduleThemeCssFilesSet);
		}

		return Collections.unmodifiableSet(allModulesThemeFilesSet);
	}

	/**
	 * through {@link #getAllModulesThemeCssFilesSet()} to find its less file.
	 * 
	 * @return less set.
	 */
	@Nonnull
	@ReadOnly
	public static Set<File> getAllModuleThemeLessFilesSet() {

		Set<File> allModulesThemeCssFilesSet = getAllModulesThemeCssFilesSet();
		Set<File> allModulesThemeLessFilesSet = Sets.newHashSet();

		for (File moduleThemeCssFile : allModulesThemeCssFilesSet) {

			// Each CSS file is mapped to its LESS counterpart, which is kept only if it exists, so
			// a CSS file with no LESS source adds nothing.
			File moduleThemeLessFile = FileSystemUtil.moduleThemeLessFile(moduleThemeCssFile);
			if (moduleThemeLessFile.exists()) {
				allModulesThemeLessFilesSet.add(moduleThemeLessFile);
			}
		}

		return Collections.unmodifiableSet(allModulesThemeLessFilesSet);
	}

}
