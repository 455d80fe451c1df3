/*
 * Hot-deploys and undeploys Jetty web apps on one server as application directories appear and
 * disappear under a file monitor. A created directory is built into a WebAppContext by the shared
 * factory and passed to the hot deployer. A deleted directory is passed straight to the deployer's
 * undeploy. Only a success result is logged. A false result from the deployer leaves no trace
 * here.
 */
package com.taobao.tae.sdk.platform.application.listener;

import com.taobao.commons.io.file.monitor.FileChangeNotificationEvent;
import com.taobao.commons.io.file.monitor.FileChangeNotificationListener;
import com.taobao.tae.sdk.platform.application.TAEApplicationWebAppContextFactory;
import com.taobao.tae.sdk.platform.deploy.WebAppContextHotDeployer;

import java.io.File;

import org.mortbay.jetty.Server;
import org.mortbay.jetty.webapp.WebAppContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link TAEApplicationDirectoryChangeNotificationListener
 * TAE应用目录变更事件监听器}
 */
public class TAEApplicationDirectoryChangeNotificationListener implements
		FileChangeNotificationListener {

	private final Server server;

	/**
	 * Singleton factory shared with any other code that calls getSingleton.
	 */
	private final TAEApplicationWebAppContextFactory factory = TAEApplicationWebAppContextFactory
			.getSingleton();

	private final Logger logger = LoggerFactory.getLogger(this.getClass());

	private final WebAppContextHotDeployer webAppContextHotDeployer;

	public TAEApplicationDirectoryChangeNotificationListener(Server server,
			WebAppContextHotDeployer webAppContextHotDeployer) {
		this.server = server;
		this.webAppContextHotDeployer = webAppContextHotDeployer;
	}

	public void onCreated(FileChangeNotificationEvent event) {
		File taeApplicationDirectory = event.getSource().toFile();
		// The context is built before deploying, so the deployer only receives a ready context.
		WebAppContext webAppContext = factory.createWebAppContext(taeApplicationDirectory);
		// 部署web应用
		if (webAppContextHotDeployer.deploy(server, webAppContext)) {
			// The info-level check skips building the formatted message when it would be
			// discarded.
			if (logger.isInfoEnabled()) {
				String message = String.format("部署TAE App 目录[%s]成功！",
						taeApplicationDirectory.getAbsolutePath());
				logger.info(message);
			}
		}
	}

	public void onDeleted(FileChangeNotificationEvent event) {
		File taeApplicationDirectory = event.getSource().toFile();
		// 卸载web应用
		if (webAppContextHotDeployer.undeploy(server, taeApplicationDirectory)) {
			if (logger.isInfoEnabled()) {
				String message = String.format("解除TAE App 目录[%s]成功！",
						taeApplicationDirectory.getAbsolutePath());
				logger.info(message);
			}
		}
	}

	/**
	 * Changes inside an already deployed directory do nothing, so no redeploy happens.
	 */
	public void onModified(FileChangeNotificationEvent event) {
	}

	/**
	 * Exceptions reported by the monitor are dropped without logging.
	 */
	public void handleException(Exception e, FileChangeNotificationEvent event) {
	}
}
