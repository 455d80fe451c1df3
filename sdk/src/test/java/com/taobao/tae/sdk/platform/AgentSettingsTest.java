/*
 * Checks what the agent's premain does before Main runs. The first test runs it in this JVM: it
 * applies conf/sdk.std.properties, lets conf/sdk.dev.properties override a key in development
 * mode, expands ${...} placeholders, keeps values already set on the command line, and moves the
 * web port to the next one when the configured port is taken. The second test launches a child JVM
 * with the agent and Main, as run.sh does, and asks a PHP page for a lib jar's greeting and two
 * URLs built from the moved port. Both tests build their home and ports with SdkHomes, and set
 * DCSDK_HOME before premain.
 */
package com.taobao.tae.sdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.tools.ToolProvider;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import com.taobao.tae.sdk.agent.AgentPreMain;
import com.taobao.tae.sdk.util.SDKConstants;
import com.taobao.tae.sdk.util.ServerInfo;

/** The agent's actions before Main. */
public class AgentSettingsTest {

	@Test
	public void appliesTheSettingsFilesAndSkipsABusyPort() throws Exception {
		File home = SdkHomes.newHome();
		int port = SdkHomes.freePortPair();
		// The standard file also sets sdk.test.kept, which is given on the command line below, so
		// the assertions can show that the command-line value wins.
		FileUtils.write(new File(home, "conf/sdk.std.properties"), "sdk.web.port=" + port
				+ "\nassets.host=assets.test\nsdk.test.dir=${java.io.tmpdir}/x\nsdk.test.kept=file\nsdk.test.overlaid=std\n", "UTF-8");
		// The dev file overrides a key of the standard file, and the assertions expect "dev" to
		// win with development.mode set to true.
		FileUtils.write(new File(home, "conf/sdk.dev.properties"), "sdk.test.overlaid=dev\n", "UTF-8");
		System.setProperty("DCSDK_HOME", home.getPath());
		System.setProperty("development.mode", "true");
		System.setProperty("sdk.test.kept", "command line");

		// Holding the configured port open while premain runs forces the move; freePortPair
		// checked that port + 1 was free, so the assertions expect port + 1.
		try (ServerSocket busy = new ServerSocket(port)) {
			AgentPreMain.premain(null, null);
		}

		// The placeholder is expanded from the system properties, so "${java.io.tmpdir}/x" becomes
		// the temp directory followed by "/x".
		assertEquals(System.getProperty("java.io.tmpdir") + "/x", System.getProperty("sdk.test.dir"));
		assertEquals("command line", System.getProperty("sdk.test.kept"));
		assertEquals("dev", System.getProperty("sdk.test.overlaid"));
		// SDK constants take their values after the files are applied
		assertEquals("assets.test", SDKConstants.ASSERT_HOST_SYSTEM_PROPERTY_VALUE);
		// The moved port is both recorded in ServerInfo and written back into sdk.web.port.
		assertEquals(port + 1, ServerInfo.getSingleton().getPort());
		assertEquals(String.valueOf(port + 1), System.getProperty("sdk.web.port"));
		// The thread count is the processor count plus two: on 8 processors the property is "10".
		assertEquals(String.valueOf(Runtime.getRuntime().availableProcessors() + 2), System.getProperty("NUMBER_OF_THREADS"));
		assertTrue(new File(home, "conf/site.xsd").isFile());
		assertTrue(new File(home, "htdocs").isDirectory() && new File(home, "logs").isDirectory());
	}

	/** As run.sh starts it: a class of a jar under lib/x/ reaches a PHP page, and the settings follow a moved port. */
	@Test
	public void putsLibJarsOnTheClassPathAndNamesTheMovedPort() throws Exception {
		File home = SdkHomes.newHome();
		File source = new File(home, "temp/x/Hello.java");
		FileUtils.write(source, "package x; public class Hello { public static String greet() { return \"hello\"; } }", "UTF-8");
		// Without -d the compiler writes Hello.class next to its source, which is where the jar
		// step reads it from.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, source.getPath()));
		File lib = new File(home, "lib/x/hello.jar");
		lib.getParentFile().mkdirs();
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(lib))) {
			jar.putNextEntry(new JarEntry("x/Hello.class"));
			jar.write(FileUtils.readFileToByteArray(new File(home, "temp/x/Hello.class")));
		}
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().putValue("Premain-Class", AgentPreMain.class.getName());
		File agent = new File(home, "temp/agent.jar");
		// The agent jar is empty except for a manifest naming AgentPreMain; the child finds the
		// class itself on the test class path given by -cp.
		new JarOutputStream(new FileOutputStream(agent), manifest).close();
		SdkHomes.addApp(home, "lib", true);
		FileUtils.write(new File(home, "apps/lib/lib.php"), "<?php import x.Hello; import java.lang.System; echo Hello::greet(), ' ',"
				+ " System::getProperty('caja.service.uri'), ' ', System::getProperty('site.admin.root.url');", "UTF-8");

		int port = SdkHomes.freePortPair();
		Process sdk = null;
		try (ServerSocket busy = new ServerSocket(port)) {
			// The child sees the configured port busy and must serve on port + 1, and its output
			// goes to temp/sdk.log.
			sdk = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-DDCSDK_HOME=" + home, "-Dsdk.web.port=" + port,
					"-javaagent:" + agent, "-cp", System.getProperty("java.class.path"), Main.class.getName(),
					home + "/conf/jetty.xml").redirectErrorStream(true).redirectOutput(new File(home, "temp/sdk.log")).start();
			String answer = null;
			// Polls up to 120 times, 250 ms apart (about 30 s), until the child accepts
			// connections.
			for (int i = 0; i < 120 && answer == null; i++) {
				try {
					// The Host header lib.localhost selects the app folder apps/lib.
					answer = SdkHomes.get(port + 1, "lib.localhost", "/lib.php");
				} catch (java.net.ConnectException notYet) {
					Thread.sleep(250L);
				}
			}
			// The caja and site admin URLs must name port + 1, showing that the settings follow
			// the moved port.
			assertEquals("200 hello http://127.0.0.1:" + (port + 1) + "/caja http://127.0.0.1:" + (port + 1) + "/siteadmin", answer);
		} finally {
			if (sdk != null) {
				sdk.destroy();
			}
		}
	}
}
