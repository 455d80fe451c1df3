/*
 * Builds a Jetty WebAppContext for one TAE application directory through a single shared instance.
 * Each context gets the fixed list of Jetty configuration classes, the resource base, defaults
 * descriptor and override descriptor resolved by SDKFileSystemUtil, and virtual hosts from
 * SDKSystemUtil. Every context is mounted at "/", so deployed apps differ only by virtual host.
 */
package com.taobao.tae.sdk.platform.application;

import com.taobao.commons.annotation.scope.Singleton;
import com.taobao.tae.sdk.util.SDKFileSystemUtil;
import com.taobao.tae.sdk.util.SDKSystemUtil;

import java.io.File;
import java.util.List;

import javax.annotation.Nonnull;

import org.mortbay.jetty.webapp.WebAppContext;

@Singleton
public final class TAEApplicationWebAppContextFactory {

	/**
	 * Jetty applies these configuration classes in the listed order when the context starts.
	 */
	private static final String[] configurations = { "org.mortbay.jetty.webapp.WebInfConfiguration",
			"org.mortbay.jetty.plus.webapp.EnvConfiguration", "org.mortbay.jetty.plus.webapp.Configuration",
			"org.mortbay.jetty.webapp.JettyWebXmlConfiguration", "org.mortbay.jetty.webapp.TagLibConfiguration" };

	private static final TAEApplicationWebAppContextFactory singleton = new TAEApplicationWebAppContextFactory();

	private TAEApplicationWebAppContextFactory() {
		super();
	}

	public static TAEApplicationWebAppContextFactory getSingleton() {
		return singleton;
	}

	@Nonnull
	public WebAppContext createWebAppContext(@Nonnull File taeApplicationDirectory) {
		// Only the name is used; the path is re-resolved by SDKFileSystemUtil, so the parent of
		// the given directory has no effect.
		String appDirectoryName = taeApplicationDirectory.getName();
		WebAppContext context = new WebAppContext();
		context.setConfigurationClasses(configurations);
		context.setContextPath("/");
		File appDirectory = SDKFileSystemUtil.appDirectory(appDirectoryName);
		context.setResourceBase(appDirectory.getAbsolutePath());
		context.setDefaultsDescriptor(SDKFileSystemUtil.defaultsDescriptor().getAbsolutePath());
		context.setOverrideDescriptor(SDKFileSystemUtil.appDescriptor().getAbsolutePath());
		List<String> virtualHostsList = getVirtualHostsList(appDirectoryName);
		// An empty host list yields an empty array.
		context.setVirtualHosts(virtualHostsList.toArray(new String[0]));
		return context;
	}

	private List<String> getVirtualHostsList(String appDirectoryName) {
		return SDKSystemUtil.resolveVirtualHostsList(appDirectoryName);
	}
}
