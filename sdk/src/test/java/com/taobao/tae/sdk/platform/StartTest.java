/*
 * Starts the SDK once in this JVM on a home holding the app shop with its app.yml. It then checks
 * that each app is served only on its own virtual host, and that the running SDK deploys and
 * undeploys apps as their folders change. The tests share the static home and port set before
 * them.
 */
package com.taobao.tae.sdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import com.taobao.tae.sdk.util.SDKStatus;

/** The program started as run.sh starts it (agent, then Main on jetty.xml). */
public class StartTest {

	private static File home;
	private static int port;

	@BeforeClass
	public static void start() throws Exception {
		home = SdkHomes.newHome();
		SdkHomes.addApp(home, "shop", true);
		port = SdkHomes.start(home);
	}

	@Test
	public void servesTheIndexAndEachAppOnItsHost() throws Exception {
		assertEquals(SDKStatus.STARTED, SDKStatus.currentStatus());
		assertTrue(SdkHomes.get(port, null, "/").contains("<h1>SDK</h1>"));
		assertEquals("200 <p>shop page</p>", SdkHomes.get(port, "shop.localhost", "/shop.html"));
		assertEquals("404", SdkHomes.get(port, "other.localhost", "/shop.html"));
	}

	@Test
	public void deploysAnAddedAppAndUndeploysARemovedOne() throws Exception {
		SdkHomes.addApp(home, "late", false);
		// A fixed wait gives the app watcher time to see the new folder, so the 404 shows it
		// refused the folder rather than not having looked yet.
		Thread.sleep(4000L);
		assertEquals("a folder without app.yml is no app", "404", SdkHomes.get(port, "late.localhost", "/late.html"));

		FileUtils.write(new File(home, "apps/late/app.yml"), "", "UTF-8");
		assertEquals("200 <p>late page</p>", waitFor("200 <p>late page</p>", "/late.html"));

		FileUtils.deleteDirectory(new File(home, "apps/late"));
		assertEquals("404", waitFor("404", "/late.html"));
	}

	private static String waitFor(String expected, String path) throws Exception {
		String answer = null;
		// Polls up to 40 times, 250 ms apart (10 s), and returns the last answer so that a
		// mismatch shows in the assertion.
		for (int i = 0; i < 40 && !expected.equals(answer); i++) {
			Thread.sleep(250L);
			answer = SdkHomes.get(port, "late.localhost", path);
		}
		return answer;
	}
}
