/*
 * Boots an embedded Jetty server from the command-line resources, then opens a browser on the SDK
 * index page. main runs three steps in a fixed order. preStartup starts the shared file monitor.
 * startup loads every ".properties" argument and configures every other argument as a Jetty XML
 * file; for each resulting Server it registers the apps-directory listener, starts any LifeCycle
 * objects and marks the SDK as STARTED. postStartup waits until the SDK reports STARTED or the
 * index URL answers, then launches the browser on a separate thread.
 */
package com.taobao.tae.sdk.platform;

import com.taobao.commons.io.file.monitor.FileChangeMonitor;
import com.taobao.commons.io.file.monitor.WatchServiceFileChangeMonitor;
import com.taobao.commons.util.message.CallerClassMessage;
import com.taobao.tae.sdk.platform.application.TAEApplicationWebAppContextFactory;
import com.taobao.tae.sdk.platform.application.listener.TAEAppsDirectoryChangeNotificationListener;
import com.taobao.tae.sdk.platform.deploy.WebAppContextHotDeployer;
import com.taobao.tae.sdk.platform.util.WebBrowserLauncher;
import com.taobao.tae.sdk.util.SDKFileSystemUtil;
import com.taobao.tae.sdk.util.SDKStatus;
import com.taobao.tae.sdk.util.SDKSystemUtil;
import com.taobao.tae.sdk.util.ServerInfo;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import org.mortbay.component.LifeCycle;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.webapp.WebAppContext;
import org.mortbay.resource.Resource;
import org.mortbay.xml.XmlConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Main {

	/**
	 * Resource paths in the order they are processed; that order decides which properties each XML
	 * file sees.
	 */
	private final String[] args;
	private final WebAppContextHotDeployer webAppContextHotDeployer;
	private final TAEApplicationWebAppContextFactory factory = TAEApplicationWebAppContextFactory.getSingleton();
	private final Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * Resolves message keys to text for error().
	 */
	private final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;
	/**
	 * Shared monitor; it is started in preStartup before startup registers the apps directory on
	 * it.
	 */
	private final FileChangeMonitor fileChangeMonitor = WatchServiceFileChangeMonitor.INSTANCE;

	public Main(String[] args) {
		this.args = args;
		this.webAppContextHotDeployer = new WebAppContextHotDeployer();
	}

	public static void main(String[] args) {
		Main server = new Main(args);
		server.preStartup();
		server.startup();
		server.postStartup();
	}

	
	private void preStartup() {
		// Polls watched directories every 3 seconds.
		fileChangeMonitor.setInterval(3L, TimeUnit.SECONDS);
		fileChangeMonitor.start();
	}

	private TAEAppsDirectoryChangeNotificationListener createTAEApplicationDirectoryChangeNotificationListener(Server server) {
		TAEAppsDirectoryChangeNotificationListener listener = new TAEAppsDirectoryChangeNotificationListener(server, this.webAppContextHotDeployer);
		return listener;
	}

	private void startup() {
		try {
			Properties properties = new Properties();

			XmlConfiguration last = null;
			// Indexed like args; slots for ".properties" arguments stay null, so the second loop's
			// instanceof checks skip them.
			Object[] obj = new Object[args.length];

			for (int i = 0; i < args.length; i++) {
				// Properties accumulate and apply only to XML files listed after them: for [a.xml,
				// b.properties, c.xml], a.xml is configured without b's values.
				if (args[i].toLowerCase().endsWith(".properties")) {
					try (InputStream in = Resource.newResource(args[i]).getInputStream()) {
						properties.load(in);
					}
				} else {
					XmlConfiguration configuration = new XmlConfiguration(Resource.newResource(args[i]).getURL());
					// Copies the ids of the previous configuration, so a later XML file can refer
					// to objects created by any earlier one.
					if (last != null) {
						configuration.getIdMap().putAll(last.getIdMap());
					}
					if (properties.size() > 0) {
						configuration.setProperties(properties);
					}
					obj[i] = configuration.configure();
					last = configuration;
				}
			}

			// Runs only after every file is configured, so listeners and starts see fully built
			// objects.
			for (int i = 0; i < args.length; i++) {
				Object object = obj[i];

				if (object instanceof Server) {
					Server server = (Server) object;
					// The listener deploys every app directory when it is built.
					registerTAEApplicationDirectoryChangeNotificationListener(server);
					// Stores the server in SDKSystemUtil.
					SDKSystemUtil.setServer(server);
				}

				if (obj[i] instanceof LifeCycle) {
					LifeCycle lc = (LifeCycle) obj[i];
					// Already running objects are not started twice.
					if (!lc.isRunning()) {
						lc.start();
					}
				}

			}
			// Reached only if nothing threw; on failure the status is left unchanged.
			SDKStatus.setCurrentStatus(SDKStatus.STARTED);
		} catch (Exception e) {
			// The failure is logged and not rethrown, so main still goes on to postStartup.
			error(e, "server.startup.error");
		}
	}

	@Nonnull
	private List<File> getTaeApplicationDirectoriesList() {
		return SDKFileSystemUtil.getAppDirectoriesList();
	}

	private void registerTAEApplicationDirectoryChangeNotificationListener(Server server) {
		TAEAppsDirectoryChangeNotificationListener taeAppsDirectoryChangeNotificationListener = createTAEApplicationDirectoryChangeNotificationListener(server);
		File appsDirectory = SDKFileSystemUtil.appsDirectory();
		// Creating the listener has already deployed the existing apps; registration makes later
		// changes reach it.
		this.fileChangeMonitor.register(appsDirectory, taeAppsDirectoryChangeNotificationListener);
	}
	private void postStartup() {
		if (isServerReady()) {
			launchWebBrowser(ServerInfo.getIndexURL());
		}
	}

	/**
	 * Checks status, then HTTP, at most 4 times with 1 s pauses: the counter goes 3→2→1→0, and the
	 * fourth failure leaves it at -1 and returns false. After an interrupt the flag stays set, so
	 * every later sleep throws at once and the remaining tries run without delay.
	 */
	private boolean isServerReady() {
		int attemptTimes = 3;
		while (true) {
			// startup runs before this on the same thread, so this usually succeeds on the first
			// check unless startup threw.
			if(isSDKStarted()){  //SDK 已启动成功
				break;
			}
			if(checkHttpService(ServerInfo.getIndexURL())){
				break;
			}
			if(attemptTimes-- > 0){
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			} else {
				break;
			}
		}
		// The counter only drops below zero when the last try failed too.
		return attemptTimes >= 0;
	}

	/**
	 * Returns true only when a HEAD request reports a positive Content-Length. A non-HTTP URL, an
	 * unknown length (-1) or any exception gives false.
	 */
	private boolean checkHttpService(String httpUrl) {
		try {
			URL url = new URL(httpUrl);
			URLConnection connection = url.openConnection();
			if (!(connection instanceof HttpURLConnection)) {
				return false;
			}

			HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
			//设置超时为 30 秒 
			httpConnection.setConnectTimeout(30000);
			
			// HEAD fetches headers only, so the length comes from the Content-Length header.
			httpConnection.setRequestMethod("HEAD");
			httpConnection.connect();

			int length = httpConnection.getContentLength();
			if (length <= 0) {
				return false;
			}
			return true;
		} catch (Exception e) {
			
		}
		return false;
	}
	
	private boolean isSDKStarted() {
		SDKStatus currentStatus = SDKStatus.currentStatus();
		return currentStatus.equals(SDKStatus.STARTED);
	}

	/**
	 * Runs the launcher on a one-thread pool. shutdown lets the queued task finish and then ends
	 * the thread, without blocking the caller.
	 */
	public void launchWebBrowser(String httpUrl) {
		Runnable launcher = new WebBrowserLauncher(httpUrl);
		ExecutorService executor = Executors.newFixedThreadPool(1);
		executor.execute(launcher);
		executor.shutdown();
	}

	/**
	 * Formats the message from key and arguments, and logs the stack trace only when a cause is
	 * given.
	 */
	private void error(Throwable cause, String key, Object... argments) {
		String message = defaultMessage.getMessage(key, argments);
		if (logger.isErrorEnabled()) {
			if (cause != null) {
				logger.error(message, cause);
			} else {
				logger.error(message);
			}
		}
	}
}
