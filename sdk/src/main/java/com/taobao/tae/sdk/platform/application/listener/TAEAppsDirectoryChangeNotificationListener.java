/*
 * Keeps Jetty deployments in step with the apps directory. The constructor deploys every existing
 * app directory and caches each successfully deployed context by directory. Create events go
 * through onModified, which deploys only directories that are not cached and that the
 * app-directory filter accepts. Delete events undeploy the directory and drop its cache entry when
 * the hot deployer reports success. Exceptions the monitor reports to handleException are ignored.
 */
package com.taobao.tae.sdk.platform.application.listener;

import com.google.common.collect.Maps;
import com.taobao.commons.io.file.monitor.FileChangeNotificationEvent;
import com.taobao.commons.io.file.monitor.FileChangeNotificationListener;
import com.taobao.tae.sdk.platform.application.TAEApplicationWebAppContextFactory;
import com.taobao.tae.sdk.platform.deploy.WebAppContextHotDeployer;
import com.taobao.tae.sdk.util.AppDirectoryFileFilter;
import com.taobao.tae.sdk.util.SDKFileSystemUtil;

import java.io.File;
import java.util.Map;

import org.mortbay.jetty.Server;
import org.mortbay.jetty.webapp.WebAppContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TAE 应用目录变更通知事件监听器
 * 
 */
public class TAEAppsDirectoryChangeNotificationListener implements FileChangeNotificationListener {

	private final WebAppContextHotDeployer webAppContextHotDeployer;
	private final Server server;
	private final TAEApplicationWebAppContextFactory factory = TAEApplicationWebAppContextFactory.getSingleton();
	private final Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * Holds an entry only while a directory counts as deployed. File equality compares pathnames,
	 * so an event matches a cached entry only if it gives the same path form as the directory
	 * listing.
	 */
	private final Map<File, WebAppContext> fileWebAppContextCache = Maps.newConcurrentMap();

	/**
	 * Deploys every existing app directory right away and caches its context if the deploy succeeds.
	 * Later events for those directories are ignored until they are deleted.
	 */
	public TAEAppsDirectoryChangeNotificationListener(Server server, WebAppContextHotDeployer webAppContextHotDeployer) {
		this.server = server;
		this.webAppContextHotDeployer = webAppContextHotDeployer;

		for (File appDirectory : SDKFileSystemUtil.getAppDirectoriesList()) {
			WebAppContext webAppContext = this.factory.createWebAppContext(appDirectory);
			// A failed deploy is not cached, so a later create or modify event can try again.
			if (this.webAppContextHotDeployer.deploy(server, webAppContext)) {
				fileWebAppContextCache.put(appDirectory, webAppContext);
			}
		}
	}

	/**
	 * If undeploy reports failure, the cache entry stays and the directory still counts as
	 * deployed.
	 */
	private void undeploy(File appDirectory) {
		if (this.webAppContextHotDeployer.undeploy(this.server, appDirectory)) {
			fileWebAppContextCache.remove(appDirectory);
			if (this.logger.isInfoEnabled()) {
				String message = String.format("解除TAE App 目录[%s]成功！", appDirectory.getAbsolutePath());
				this.logger.info(message);
			}
		}
	}

	@Override
	public void onCreated(FileChangeNotificationEvent fileChangeNotificationEvent) throws Exception {
		// A new directory is handled exactly like a modified one.
		onModified(fileChangeNotificationEvent);
	}

	@Override
	public void onDeleted(FileChangeNotificationEvent fileChangeNotificationEvent) throws Exception {
		File appDirectory = fileChangeNotificationEvent.getSource().toFile();
		// No filter check here, so deleting any watched entry attempts an undeploy.
		undeploy(appDirectory);
	}

	@Override
	public void onModified(FileChangeNotificationEvent fileChangeNotificationEvent) throws Exception {
		File appDirectory = fileChangeNotificationEvent.getSource().toFile();
		// Modifying an already deployed directory does nothing, so changed content is not
		// redeployed. Only a directory holding app.yml is an app.
		if (!fileWebAppContextCache.containsKey(appDirectory) && AppDirectoryFileFilter.getSingleton().accept(appDirectory)) {
			WebAppContext webAppContext = this.factory.createWebAppContext(appDirectory);
			// On failure the directory stays uncached, so the next event for it retries.
			if (this.webAppContextHotDeployer.deploy(server, webAppContext)) {
				fileWebAppContextCache.put(appDirectory, webAppContext);
				if (this.logger.isInfoEnabled()) {
					String message = String.format("部署TAE App 目录[%s]成功！", appDirectory.getAbsolutePath());
					this.logger.info(message);
				}
			}
		}
	}

	/**
	 * Leaves reported exceptions unlogged and does not rethrow them.
	 */
	@Override
	public void handleException(Exception e, FileChangeNotificationEvent fileChangeNotificationEvent) {
	}
}
