package com.taobao.tae.sdk.platform;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import com.taobao.tae.sdk.agent.AgentPreMain;
import com.taobao.tae.sdk.agent.impl.NativeNodeJsExpressStaticFileWebServerStartupPreMainAction;
import com.taobao.tae.sdk.api.nodejs.NativeNodeJsExecutor;
import com.taobao.tae.sdk.api.util.FileSystemUtil;

/**
 * With Node.js enabled, the agent starts the express server of htdocs where it is enabled,
 * and a module theme's LESS compiles through node's less (a function that only it has).
 */
public class NodeJsHelpersTest {

	@Test(timeout = 120000L)
	public void servesHtdocsAndCompilesLessThroughNode() throws Exception {
		// a home whose path holds a space
		File made = SdkHomes.newHome();
		File home = new File(made.getPath() + " 1");
		FileUtils.moveDirectory(made, home);
		File module = new File(home, "htdocs/shop/modules/dshop-um-banner");
		FileUtils.copyDirectory(new File("../home/htdocs/shop"), new File(home, "htdocs/shop"));
		int staticPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			staticPort = socket.getLocalPort();
		}
		System.setProperty("sdk.web.port", String.valueOf(SdkHomes.freePortPair()));
		System.setProperty("DCSDK_HOME", home.getPath());
		System.setProperty("node.js.enabled", "true");
		System.setProperty("native.node.js.express.static.file.web.server.port", String.valueOf(staticPort));
		System.setProperty("native.node.js.less.compiler.enabled", "true");
		// the start ends with the LESS compiler on its own, then the agent's express action serves htdocs
		AgentPreMain.premain(null, null);
		System.setProperty("native.node.js.express.static.file.web.server.enabled", "true");
		new NativeNodeJsExpressStaticFileWebServerStartupPreMainAction().execute(null, null);
		try {
			servesAndCompiles(home, module, staticPort);
		} finally {
			// node outlives the JVM that started it
			for (Process node : NativeNodeJsExecutor.getUnfinishedProcessesMap().keySet()) {
				node.destroy();
			}
		}
	}

	private static void servesAndCompiles(File home, File module, int staticPort) throws Exception {
		String htdocs = new File(home, "htdocs").getAbsolutePath();
		String answer = null;
		// the agent waits for node to start, not for it to listen
		for (int i = 0; i < 40 && answer == null; i++) {
			try {
				answer = SdkHomes.get(staticPort, null, htdocs.replace(" ", "%20") + "/shop/modules/dshop-um-banner/module.xml");
			} catch (java.net.ConnectException notYet) {
				Thread.sleep(250L);
			}
		}
		assertEquals("200 " + FileUtils.readFileToString(new File(module, "module.xml"), StandardCharsets.UTF_8), answer);

		File less = new File(module, "assets/stylesheets/default.less");
		FileUtils.write(less, ".dshop-um-banner h2 { width: if((1 > 0), 10px, 20px); }\n", StandardCharsets.UTF_8);
		FileSystemUtil.generateModuleThemeCssFile(less);
		assertEquals(".dshop-um-banner h2 {\n  width: 10px;\n}",
				FileUtils.readFileToString(new File(module, "assets/stylesheets/default.css"), StandardCharsets.UTF_8).trim());
	}
}
