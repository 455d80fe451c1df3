/*
 * Serves a version file and a one-entry zip from an HttpServer in this process, then starts the
 * SDK here and drives upgradeManager from a PHP page of a console app: check the version,
 * download, unzip, mark. The page prints each step's outcome, so one response string checks all
 * four steps, and the files left under upgrade_temp confirm the unzip and the mark. The server is
 * stopped in finally whatever the result.
 */
package com.taobao.tae.sdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;
import com.taobao.tae.sdk.agent.AgentPreMain;

/**
 * The upgradeManager bean, called from a PHP page, finds a newer version on a local
 * server, downloads and unzips its package and marks the upgrade ready.
 */
public class UpgradeTest {

	@Test
	public void findsDownloadsUnzipsAndMarksANewerVersion() throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		// The package holds one entry, lib/new.txt, built in memory so the server can send it as
		// bytes.
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("lib/new.txt"));
			out.write("new".getBytes(StandardCharsets.UTF_8));
		}
		HttpServer versions = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Port 0 lets the system choose, so the base URL can only be built after create.
		String base = "http://127.0.0.1:" + versions.getAddress().getPort();
		// DOWNLOAD_URL points back at this server, so the version check's result feeds the
		// download step.
		serve(versions, "/version.properties", ("VERSION=2.1.0\nDOWNLOAD_URL=" + base + "/sdk.zip\nCHANGE_LOG=Faster\n").getBytes(StandardCharsets.UTF_8));
		serve(versions, "/sdk.zip", zip.toByteArray());
		versions.start();
		try {
			File home = SdkHomes.newHome();
			int port = SdkHomes.freePortPair();
			System.setProperty("sdk.web.port", String.valueOf(port));
			System.setProperty("DCSDK_HOME", home.getPath());
			File app = new File(home, "apps/console");
			FileUtils.write(new File(app, "app.yml"), "", StandardCharsets.UTF_8);
			// The page takes the check URL from the query string, so the test decides which server
			// it asks.
			FileUtils.write(new File(app, "upgrade.php"), "<?php\n"
					+ "$upgradeManager->setCheckURL($_GET['check']);\n"
					+ "$check = $upgradeManager->checkVersion();\n"
					+ "echo $check->getCurrentVerison(), ' ', $check->getVersion(), ' ', $check->needUpgrade() ? 'newer ' : 'same ';\n"
					+ "$download = $upgradeManager->downloadUpgradePackage($check->getDownloadURL());\n"
					+ "echo $upgradeManager->unZipUpgradePackage($download->getUpgradeFile(), null) ? 'unzipped ' : 'not unzipped ';\n"
					+ "echo $upgradeManager->markSuccess() ? 'marked' : 'not marked';\n", StandardCharsets.UTF_8);
			AgentPreMain.premain(null, null);
			Main.main(new String[] { new File(home, "conf/jetty.xml").getPath() });

			// Current 2.0.0 against offered 2.1.0 gives "newer", and the later steps each print
			// their success word.
			assertEquals("200 2.0.0 2.1.0 newer unzipped marked",
					SdkHomes.get(port, "console.localhost", "/upgrade.php?check=" + base + "/version.properties"));
			assertEquals("new", FileUtils.readFileToString(new File(home, "upgrade_temp/upgrade_unziped/lib/new.txt"), StandardCharsets.UTF_8));
			assertTrue(new File(home, "upgrade_temp/upgrade.rdy").isFile());
		} finally {
			versions.stop(0);
		}
	}

	private static void serve(HttpServer server, String path, byte[] body) {
		server.createContext(path, exchange -> {
			// The body length is known in advance, so it is sent as a fixed-length response.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
	}
}
