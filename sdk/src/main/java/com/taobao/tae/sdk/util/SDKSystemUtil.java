/*
 * Holds process-wide SDK switches and settings. The production, development and
 * synchronous-compilation flags live in JVM system properties, so the enable and disable methods
 * affect every caller in the JVM and each check reads the property afresh.
 * TAE-app-config.properties is read from the class path once, during class initialization, into a
 * shared Properties that resolveVirtualHostsList reads. The Jetty Server is kept per class loader
 * in ClassLoaderLocalContext rather than in a static field, so setServer and getServer must run
 * under the same loader to see the same entry.
 */
package com.taobao.tae.sdk.util;

import com.google.common.collect.Lists;
import com.taobao.commons.lang.ClassLoaderLocalContext;
import com.taobao.commons.lang.ClassLoaderUtil;
import com.taobao.commons.lang.StringUtil;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.mortbay.jetty.Server;

public abstract class SDKSystemUtil {

	private SDKSystemUtil() {
	}

	/**
	 * Filled once during class initialization and never reloaded; getTAEAppConfigProperties
	 * returns this same mutable instance.
	 */
	private static final Properties taeAppConfigProperties = new Properties();

	public static final String PRODUCTION_MODE_KEY = "production.mode";

	public static final String DEVELOPMENT_MODE_KEY = "development.mode";

	private static final String TRUE_VALUE = "true";

	public static final String SYNCHRONIZE_COMPILATION_MODE = "sync.compilation";

	private static final ClassLoaderLocalContext classLoaderLocalContext;

	/**
	 * Key under which the Server is stored in ClassLoaderLocalContext.
	 */
	private static final String serverID = "jetty.server.object";

	static {
		// The properties load first; an Error thrown here aborts class initialization, so
		// classLoaderLocalContext is never assigned and later uses of the class fail with
		// NoClassDefFoundError.
		initTaeAppConfigProperties();
		classLoaderLocalContext = ClassLoaderLocalContext.getSingleton();
	}

	private static void initTaeAppConfigProperties() {
		URL taeAppConfigPropertiesFileURL = ClassLoaderUtil.getResource("/META-INF/conf/TAE-app-config.properties");
		InputStream input = null;
		try {
			input = taeAppConfigPropertiesFileURL.openStream();
			// The file is decoded with the platform file encoding and loaded through a Reader, so
			// non-Latin-1 text is read in that encoding instead of the ISO-8859-1 that
			// Properties.load(InputStream) assumes.
			String taeAppConfigPropertiesContent = IOUtils.toString(input, SystemUtils.FILE_ENCODING);
			taeAppConfigProperties.load(new StringReader(taeAppConfigPropertiesContent));

		} catch (Exception e) {

			// Any failure to open, read or parse becomes an InstantiationError carrying only the
			// message; the cause and its stack trace are not kept.
			throw new InstantiationError(e.getMessage());

		} finally {
			IOUtils.closeQuietly(input);
		}
	}

	public static boolean isDevelopmentMode() {
		// Reads development.mode, a property separate from production.mode, so the two modes are
		// independent of each other; case is ignored, so TRUE also counts.
		String productionModeValue = System.getProperty(SDKSystemUtil.DEVELOPMENT_MODE_KEY);
		return TRUE_VALUE.equalsIgnoreCase(productionModeValue);
	}

	public static void enableProductionMode() {
		System.setProperty(PRODUCTION_MODE_KEY, TRUE_VALUE);
	}

	public static void enableDebugMode() {
		// Sets the empty string rather than removing the property; any value other than true, in
		// any case, reads as not production.
		System.setProperty(PRODUCTION_MODE_KEY, StringUtils.EMPTY);
	}

	public static void enableSynchronizeCompilation() {
		System.setProperty(SYNCHRONIZE_COMPILATION_MODE, TRUE_VALUE);
	}

	public static void disableSynchronizeCompilation() {
		System.setProperty(SYNCHRONIZE_COMPILATION_MODE, StringUtils.EMPTY);
	}

	public static boolean isSynchronizeCompilation() {
		// Unlike the mode checks this comparison is case-sensitive, so TRUE does not turn on
		// synchronous compilation.
		return TRUE_VALUE.equals(System.getProperty(SYNCHRONIZE_COMPILATION_MODE));
	}

	public static boolean isProductionMode() {
		String productionModeValue = System.getProperty(PRODUCTION_MODE_KEY);
		return TRUE_VALUE.equalsIgnoreCase(productionModeValue);
	}

	/**
	 * @return !{@link #isProductionMode()}.
	 */
	public static boolean isDebugMode() {
		return !isProductionMode();
	}

	public static Server getServer() {

		// Looked up for the current class loader, so code running under another loader reads that
		// loader's own entry.
		Server server = (Server) classLoaderLocalContext.getContext(ClassLoaderUtil.currentClassLoader(), serverID);

		return server;
	}

	public static void setServer(Server server) {
		classLoaderLocalContext.set(ClassLoaderUtil.currentClassLoader(), serverID, server);
	}

	public static Properties getTAEAppConfigProperties() {
		return taeAppConfigProperties;
	}

	public static List<String> resolveVirtualHostsList(String appName) {
		List<String> virtualHostsList = Lists.newLinkedList();
		// Example: appName shop and virtual.host.lists set to .a,.b give [shop.a, shop.b]; each
		// entry is prefixed as it stands, with no separator added.
		String lists = taeAppConfigProperties.getProperty("virtual.host.lists");
		List<String> rawVirtualHostsList = StringUtil.toList(lists, ",");
		for (String rawVirtualHost : rawVirtualHostsList) {
			String virtualHost = appName + rawVirtualHost;
			virtualHostsList.add(virtualHost);
		}

		return virtualHostsList;
	}

	public static int getDisplayedTemplateNumberPerPage() {
		String displayedTemplateNumberValue = System.getProperty("display.template.number.per.page", "10");
		// Defaults to 10 when the property is unset; a value that is not an integer throws
		// NumberFormatException here.
		return Integer.valueOf(displayedTemplateNumberValue);
	}
}
