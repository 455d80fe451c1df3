package com.taobao.tae.sdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import com.taobao.tae.sdk.agent.AgentPreMain;
import com.taobao.tae.sdk.util.SDKConstants;
import com.taobao.tae.sdk.util.ServerInfo;

/** Job S3: the agent's actions before Main. */
public class AgentSettingsTest {

	@Test
	public void appliesTheSettingsFilesAndSkipsABusyPort() throws Exception {
		File home = SdkHomes.newHome();
		int port = SdkHomes.freePortPair();
		FileUtils.write(new File(home, "conf/sdk.std.properties"), "sdk.web.port=" + port
				+ "\nassets.host=assets.test\nsdk.test.dir=${java.io.tmpdir}/x\nsdk.test.kept=file\nsdk.test.overlaid=std\n", "UTF-8");
		FileUtils.write(new File(home, "conf/sdk.dev.properties"), "sdk.test.overlaid=dev\n", "UTF-8");
		System.setProperty("DCSDK_HOME", home.getPath());
		System.setProperty("development.mode", "true");
		System.setProperty("sdk.test.kept", "command line");

		try (ServerSocket busy = new ServerSocket(port)) {
			AgentPreMain.premain(null, null);
		}

		assertEquals(System.getProperty("java.io.tmpdir") + "/x", System.getProperty("sdk.test.dir"));
		assertEquals("command line", System.getProperty("sdk.test.kept"));
		assertEquals("dev", System.getProperty("sdk.test.overlaid"));
		// SDK constants take their values after the files are applied
		assertEquals("assets.test", SDKConstants.ASSERT_HOST_SYSTEM_PROPERTY_VALUE);
		assertEquals(port + 1, ServerInfo.getSingleton().getPort());
		assertEquals(String.valueOf(port + 1), System.getProperty("sdk.web.port"));
		assertEquals(String.valueOf(Runtime.getRuntime().availableProcessors() + 2), System.getProperty("NUMBER_OF_THREADS"));
		assertTrue(new File(home, "conf/site.xsd").isFile());
		assertTrue(new File(home, "htdocs").isDirectory() && new File(home, "logs").isDirectory());
	}
}
