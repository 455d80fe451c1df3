/*
 * Keeps one node-run static file web server per context path. createSingleServer caches instances
 * in a static concurrent map. The constructor picks a free local port from the configured or
 * default start and builds the exact command line the executor will record. start launches the
 * node script on one non-daemon background thread, which is blocked for the process lifetime.
 * isStarted matches that command line against the executor's unfinished processes, and also checks
 * a flag the task clears when execution fails.
 */
package com.taobao.tae.sdk.api.nodejs.express;

import com.google.common.collect.Maps;
import com.taobao.tae.sdk.api.nodejs.AbstractNativeNodeJsProgramModule;
import com.taobao.tae.sdk.api.nodejs.NativeNodeJsExecutor;
import com.taobao.tae.sdk.api.nodejs.util.NodeJsUtil;
import com.taobao.tae.sdk.api.util.NetworkUtil;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

/**
 * 基于node.js的web server，提供静态文件的http访问<br>
 * 默认在本机的端口9999上针对指定上下文起用一个单例的node.js的express，然后用它来直接访问静态文件<br>
 * 若端口已被占用，则依次尝试后续的端口
 */
public class NativeNodeJsExpressStaticFileWebServer extends AbstractNativeNodeJsProgramModule {

	/**
	 * 是否开启express JS web server
	 */
	public static final String ENABLE_PROPERTY_NAME =
		"native.node.js.express.static.file.web.server.enabled";

	/**
	 * 可以指定expression对于"静态文件资源"访问的http服务端口
	 */
	public static final String PORT_PROPERTY_NAME =
		"native.node.js.express.static.file.web.server.port";
	/**
	 * NodeJs web服务Js脚本路径
	 */
	private static final String STATIC_FILE_WEB_SERVER_JS_FILE = "static-file-web-server.js";

	public static final int DEFAULT_PORT = 9999;

	/**
	 * express模块名称
	 */
	private static final String EXPRESS_NODE_MODULE_NAME = "express";

	private final int port;
	private final String contextPath;

	private final NativeNodeJsExecutor nativeNodeJsExecutor = new NativeNodeJsExecutor();

	private final String staticFileWebServerJsFilePath;

	private final String arguments;

	private static final ConcurrentMap<String, NativeNodeJsExpressStaticFileWebServer> nativeNodeJsExpressStaticFileWebServersMap =
		Maps.newConcurrentMap();

	/**
	 * Starts true so that, until a launch has failed, isStarted depends only on the
	 * running-process map.
	 */
	private volatile boolean isStartup = true;

	/**
	 * True while a background task for this server is running.
	 */
	private final AtomicBoolean running = new AtomicBoolean(false);

	private final String sdkHome;

	@Nonnull
	public static NativeNodeJsExpressStaticFileWebServer createSingleServer(String contextPath) {
		// Check then putIfAbsent: racing callers may each build an instance, but every caller gets
		// the first one stored and the others are dropped after their init has run.
		NativeNodeJsExpressStaticFileWebServer server =
			nativeNodeJsExpressStaticFileWebServersMap.get(contextPath);
		if (server == null) {
			server = new NativeNodeJsExpressStaticFileWebServer(contextPath);
			NativeNodeJsExpressStaticFileWebServer existing =
				nativeNodeJsExpressStaticFileWebServersMap.putIfAbsent(contextPath, server);
			if (existing != null) {
				server = existing;
			}
		}
		return server;
	}

	private NativeNodeJsExpressStaticFileWebServer(String contextPath) {

		// Falls back to 9999 when the property is absent or not a valid integer.
		int localPort = Integer.getInteger(PORT_PROPERTY_NAME, DEFAULT_PORT);

		// Up to 100 probes: with 9999 and 10000 busy the port becomes 10001. If all 100 are busy
		// the port ends at start+100, which is never checked.
		for (int i = 0; i < 100; i++) {
			if (!NetworkUtil.isAvailableLocalPort(localPort)) {
				localPort++;
			} else {
				break;
			}
		}

		// 实际使用的静态文件HTTP访问端口
		this.port = localPort;
		this.contextPath = contextPath;

		// 初始化express模块的路径
		File nodeJsModuleDirectory = NodeJsUtil.getNodeJsModuleDirectory(EXPRESS_NODE_MODULE_NAME);
		// Js文件路径
		this.staticFileWebServerJsFilePath =
			new File(nodeJsModuleDirectory, STATIC_FILE_WEB_SERVER_JS_FILE).getAbsolutePath();

		// May be null; buildArguments then appends the text "null".
		this.sdkHome = System.getProperty("DCSDK_HOME");

		// Built with the same order and values that start passes to execute, so it equals the
		// string the executor records for the running process.
		this.arguments =
			NativeNodeJsExecutor.buildArguments(this.staticFileWebServerJsFilePath,
				String.valueOf(this.port), contextPath, sdkHome);

	}

	/**
	 * 是否已经启动了
	 */
	public boolean isStarted() {

		if (!this.isStartup) {
			return false;
		}
		// Plain string equality, so any process launched with the same script, port, context and
		// home counts as this server.
		return NativeNodeJsExecutor.getUnfinishedProcessesMap().containsValue(this.arguments);

	}

	/**
	 * 启动
	 */
	public void start() {

		if (!isAvailable()) {
			return;
		}

		if (isStarted()) {
			return;
		}

		// Lets only one caller launch a task, even if several saw isStarted return false at the
		// same time.
		if (!running.compareAndSet(false, true)) {
			return;
		}

		ExecutorService executorService =
			Executors.newSingleThreadExecutor(new ThreadFactory() {

				@Override
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r);
					// Non-daemon, so the JVM stays alive while the node server runs.
					thread.setDaemon(false);
					thread.setName("SDK SWS");
					thread.setPriority(Thread.MAX_PRIORITY);
					return thread;
				}
			});

		executorService.execute(new Runnable() {

			@Override
			public void run() {

				isStartup = true;
				try {
					nativeNodeJsExecutor.execute(staticFileWebServerJsFilePath,
						String.valueOf(port), contextPath, sdkHome);
				} catch (Exception e) {
					// A failed or interrupted run makes isStarted return false whatever the
					// process map holds.
					isStartup = false;
				} finally {
					// Cleared once the process has ended, so a later start can launch it again.
					running.set(false);
				}
			}
		});
		// The submitted task still runs; the thread ends after it and takes no further work.
		executorService.shutdown();
	}

	/**
	 * 获得当前上下文的静态文件web服务实际监听的端口，端口可能会自动累增（指定端口被占用时）
	 * 
	 * @return 端口号
	 */
	public int getPort() {
		return port;
	}

	@Override
	@Nonnull
	public List<String> getRequiredNodeJsModulesList() {
		return Arrays.asList(EXPRESS_NODE_MODULE_NAME);
	}

	/**
	 * 模块可用的开关系统属性名称
	 * 
	 * @return 系统属性名称
	 */
	@Override
	@Nonnull
	protected String getEnabledSystemPropertyName() {

		return ENABLE_PROPERTY_NAME;
	}
}
