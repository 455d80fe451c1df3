/*
 * Keeps one locator per config file and, from the parsed YAML app config, builds lookup tables.
 * These map normalized request URIs and handler paths to view page files, service names to handler
 * files, and URIs to security role names. update() reloads only when ResourceFilesCache reports
 * the file modified, parsing the config first because each table builder reads yamlConfig. Page
 * and service lookups throw FileNotFoundException when a key is missing. Role lookup falls back to
 * parent paths.
 */
package com.taobao.tae.sdk.api.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.taobao.commons.lang.URLUtil;
import com.taobao.commons.util.message.CallerClassMessage;
import com.taobao.commons.util.scanner.FileScanner;
import com.taobao.tae.config.ConfigParser;
import com.taobao.tae.config.domain.Config;
import com.taobao.tae.config.domain.SecurityItem;
import com.taobao.tae.config.domain.ServiceItem;
import com.taobao.tae.config.domain.UrlItem;
import com.taobao.tae.sdk.api.enums.Role;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;

public class YamlConfigFileLocator {

	/**
	 * This prefix is added to every configured url before normalization, so a configured "/list"
	 * is served at "/d/list".
	 */
	public static final String DISPATCHER_URI_PREFIX = "/d";
	
	/**
	 * Locators are keyed by File, so equal File objects share one locator and its tables.
	 */
	private static final ConcurrentMap<File, YamlConfigFileLocator> cache = Maps.newConcurrentMap();
	
	private final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;
	
	private final File configFile;
	
	private final File appDirectory;
	
	private final Map<String, File> viewPagesCache = Maps.newConcurrentMap();
	
	private final Map<String, File> servicePagesCache = Maps.newConcurrentMap();
	
	private final Map<String, String> uriSecurityRolesCache = Maps.newConcurrentMap();
	
	private final FileScanner fileScanner = FileScanner.getSingleton();
	
	/**
	 * The field is volatile so that a config replaced by update() becomes visible to threads
	 * calling the getters.
	 */
	private volatile Config yamlConfig;
	
	private YamlConfigFileLocator(File configFile)
		throws Exception
	{
		this.configFile = configFile;
		
		// The file is registered with ResourceFilesCache before update(), which looks it up there
		// to test for modification and read its bytes.
		ResourceFilesCache.add(configFile);
		configFile.setLastModified(System.currentTimeMillis());
		
		// The parent directory is the base for every relative handler, index, css and js path.
		appDirectory = configFile.getParentFile();
		update();
	}
	
	public static YamlConfigFileLocator newInstance(File configFile) 
		throws Exception
	{
		// This returns the cached locator for the file, and on the first request builds one, which
		// parses the config.
		YamlConfigFileLocator instance = cache.get(configFile);
		if (instance == null) {
			instance = new YamlConfigFileLocator(configFile);
			cache.putIfAbsent(configFile, instance);
		}
		return instance;
	}
	
	private String getMessage(String messageKey, Object...arguments) {
		return defaultMessage.getMessage(messageKey, arguments);
	}
	
	public void update() throws Exception {
		ResourceFile<byte[]> resourceFile = ResourceFilesCache.get(configFile);
		// When the file is unchanged, nothing is rebuilt and the previous config and tables stay
		// in use.
		boolean modified = resourceFile.isModified();
		if (modified) {
			// If a later builder throws FileNotFoundException, yamlConfig already holds the new
			// config while the tables not yet rebuilt keep their old contents.
			updateYAMLConfig(resourceFile);
			updateViewPagesCache();
			updateServicePagesCache();
			updateSecurityPagesRoleCache();
		}
	}

	@Nonnull
	public Config getYamlConfig() {
		return yamlConfig;
	}
	
	@Nullable
	public File getCssFile()
		throws FileNotFoundException
	{
		// A blank css path means no stylesheet and gives null, but a path that is set and missing
		// is an error. getJsFile follows the same rule.
		String cssRelativePath = yamlConfig.getCss();
		if (StringUtils.isBlank(cssRelativePath)) {
			return null;
		}
		
		File cssFile = new File(appDirectory, cssRelativePath);
		if ( ! cssFile.exists() ) {
			String message = getMessage("css.mapping.error", appDirectory.getName(), yamlConfig, cssRelativePath);
			throw new FileNotFoundException(message);
		}
		
		return cssFile;
	}
	
	@Nullable
	public File getJsFile()
		throws FileNotFoundException
	{
		String jsRelativePath = yamlConfig.getJs();
		if (StringUtils.isBlank(jsRelativePath)) {
			return null;
		}
		
		File jsFile = new File(appDirectory, jsRelativePath);
		if ( ! jsFile.exists() ) {
			String message = getMessage("js.mapping.error", appDirectory.getName(), yamlConfig, jsRelativePath);
			throw new FileNotFoundException(message);
		}
		
		return jsFile;
	}
	
	@Nonnull
	public File getConfigFile() {
		return configFile;
	}
	
	@Nonnull
	public File getAppDirectory() {
		return appDirectory;
	}
	
	public File getViewPageFile(@Nonnull String requestURI)
		throws FileNotFoundException
	{
		
		File viewPageFile = getViewPageFile0(requestURI);
		
		if (viewPageFile == null) {
			String message = getMessage("view.file.not.found", appDirectory.getName(), configFile, requestURI);
			throw new FileNotFoundException(message);
		}
		return viewPageFile;
	}
	
	private File getViewPageFile0(@Nonnull String requestURI) {
		
		// Normalizing here makes "/d/list/" and " /d/list" hit the same key that
		// updateViewPagesCache stored.
		String uri = normalizePath(requestURI);
		
		File viewPageFile = viewPagesCache.get(uri);
		
		return viewPageFile;
	}
	
	public File getServicePageFile(@Nonnull String serviceName)
		throws FileNotFoundException
	{
		// The lookup key is used as given. Stored names were trimmed at load, so a caller's
		// untrimmed name will not match.
		File servicePageFile = servicePagesCache.get(serviceName);
		if (servicePageFile == null) {
			String message = getMessage("service.file.not.found", appDirectory.getName(), configFile, serviceName);
			throw new FileNotFoundException(message);
		}
		return servicePageFile;
	}
	
	
	/**
	 * 页面路径规范化
	 * 
	 * 
	 */
	String normalizePath(String uri) {
		// Example: " d/a/ " is trimmed to "d/a/", passed through URLUtil.normalizePath, given a
		// leading "/" if it lacks one, and has one trailing "/" removed. Root "/" stays as "/".
		if (uri == null) {
			return null;
		}
		
		String handledURI = URLUtil.normalizePath(uri.trim());
		
		if ( ! handledURI.startsWith("/")) {
			handledURI = "/" + handledURI;
		}
		
		// 去掉右侧的/，但（根URI）除外
		if ( ! "/".equals(handledURI) && handledURI.endsWith("/")) {
			// substringBeforeLast removes only the last slash, so "/a//" becomes "/a/".
			handledURI = StringUtils.substringBeforeLast(handledURI, "/");
		}
		
		return handledURI;
	}
	
	private void updateSecurityPagesRoleCache()
		throws FileNotFoundException
	{
		final String phpFileExtName = ".php";
		List<SecurityItem> securityItemsList = yamlConfig.getSecurity();
		Map<String, String> newRolesCache = Maps.newHashMap();
		if (securityItemsList != null) {
			for (SecurityItem securityItem : securityItemsList) {
				String uri = normalizePath(securityItem.getUrl());
				File viewPageFile = viewPagesCache.get(uri);
				String role = securityItem.getRole();
				
				// Both branches record the role, so every security entry is kept whether or not
				// its URI maps to a view page.
				if (viewPageFile != null) {
					newRolesCache.put(uri, role);
					continue;
				}
				
				// 无效的URI也照样记录角色
				newRolesCache.put(uri, role);
			}
		}
		// Adding the new entries and then keeping only the new keys updates the shared map in
		// place. Readers keep finding keys present in both the old and new config throughout, and
		// entries dropped from the config disappear after retainAll.
		uriSecurityRolesCache.putAll(newRolesCache);
		uriSecurityRolesCache.keySet().retainAll(newRolesCache.keySet());
	}
	
	@Nonnull
	public Role getSecurityRole(String requestURI)
		throws FileNotFoundException
	{
		String uri = normalizePath(requestURI);
		
		String role = uriSecurityRolesCache.get(uri);
		// With no exact match, a URI that maps to a view page is replaced by that page file's path
		// relative to appDirectory. The walk then looks up successive parents, never the path
		// itself.
		if (role == null) {
			File viewPage = viewPagesCache.get(uri);
			if (viewPage != null) {
				uri = FileUtil.relativePath(appDirectory, viewPage);
			}
			
			// Example: "/d/admin/list" with no entry tries "/d/admin", then "/d", then reaches ""
			// and stops, leaving role null for Role.getRole.
			do {
				uri = StringUtils.substringBeforeLast(uri, "/");
				
				if (StringUtils.isBlank(uri)) {
					break;
				}
				
				role = uriSecurityRolesCache.get(uri);
			} while (role == null);
		}
		return Role.getRole(role);
	}

	private void updateServicePagesCache()
		throws FileNotFoundException
	{
		List<ServiceItem> serviceItemsList = yamlConfig.getServices();
		if (serviceItemsList != null) {
			// This table is cleared and then refilled. A missing handler file aborts partway,
			// leaving only the services added before it.
			servicePagesCache.clear();
			for (ServiceItem serviceItem : serviceItemsList) {
				String serviceName = serviceItem.getServiceName().trim();
				String handler = serviceItem.getHandler();
				
				File serviceFile = new File(appDirectory, handler);
				if ( ! serviceFile.exists()) {
					String message = getMessage("service.file.mapping.error", appDirectory.getName(), configFile, serviceName, handler);
					throw new FileNotFoundException(message);
				}
				
				servicePagesCache.put(serviceName, serviceFile);
			}
		}
	}
	
	private void updateViewPagesCache()
		throws FileNotFoundException
	{
		List<UrlItem> urlItemsList = yamlConfig.getUrls();
		Map<String, File> newViewPagesCache = Maps.newHashMap();
		if (urlItemsList != null) {
			for (UrlItem urlItem : urlItemsList) {
				// The prefix is added before the existence check, so the error message shows the
				// prefixed url.
				String url = DISPATCHER_URI_PREFIX + urlItem.getUrl();
				String handler = urlItem.getHandler();
				
				File viewPageFile = new File(appDirectory, handler);
				if ( ! viewPageFile.exists()) {
					String message = getMessage("view.file.mapping.error", appDirectory.getName(), configFile, url, handler);
					throw new FileNotFoundException(message);
				}
				
				// Both the normalized url and the normalized handler path map to the same file.
				// For example, url "/list" with handler "pages/list.php" is reachable as "/d/list"
				// and "/pages/list.php".
				url = normalizePath(url);
				handler = normalizePath(handler);
				
				// url和handler都可以访问到页面
				newViewPagesCache.put(url, viewPageFile);
				newViewPagesCache.put(handler, viewPageFile);
			}
		}
		
		String indexURI = yamlConfig.getIndex();
		File indexPageFile = new File(appDirectory, indexURI);
		// Root always maps to the index page, which is not checked for existence.
		newViewPagesCache.put("/", indexPageFile);
		// This uses the same in-place swap as the role table, so URIs still configured remain
		// resolvable during a reload.
		viewPagesCache.putAll(newViewPagesCache);
		viewPagesCache.keySet().retainAll(newViewPagesCache.keySet());
	}
	
	protected void updateYAMLConfig(ResourceFile<byte[]> resourceFile)
		throws Exception
	{
		
		byte[] contentBytesArray = ResourceFilesCache.read(resourceFile);
		
		// The bytes are decoded with the platform file encoding, like the theme files.
		String configFileContent = new String(contentBytesArray, SystemUtils.FILE_ENCODING);
		
		yamlConfig = ConfigParser.parse(configFileContent);
		
		// Null security, service and url lists are replaced by empty lists and set back on the
		// config. The table builders and callers of getYamlConfig then see empty lists instead of
		// null.
		List<SecurityItem> securityItemsList = yamlConfig.getSecurity();
		if (securityItemsList == null) {
			securityItemsList = Lists.newArrayList();
			yamlConfig.setSecurity(securityItemsList);
		}
		
		List<ServiceItem> serviceItemsList = yamlConfig.getServices();
		if (serviceItemsList == null) {
			serviceItemsList = Lists.newArrayList();
			yamlConfig.setServices(serviceItemsList);
		}
		
		List<UrlItem> urlItemsList = yamlConfig.getUrls();
		if (urlItemsList == null) {
			urlItemsList = Lists.newArrayList();
			yamlConfig.setUrls(urlItemsList);
		}
		
		
	}
	
}
