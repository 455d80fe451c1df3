/*
 * Starts a local HTTP server that answers each request with its method and body, writes one app
 * "svc" whose PHP pages use the cache, distributed cache, datastore, TFS, fetch and file store
 * globals, and starts the SDK. Each test requests one page and compares the whole "status body"
 * answer, and the remote server is stopped after all tests.
 */
package com.taobao.tae.sdk.app.openapi;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;
import com.taobao.tae.sdk.platform.SdkHomes;

/** The app services as PHP globals of an app's pages. */
public class AppServicesTest {

	private static File home;
	private static int port;
	private static HttpServer remote;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 takes any free port, which fetchGetsAndPosts reads back from getAddress().
		remote = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		remote.createContext("/", exchange -> {
			// A GET with no body gives "GET " followed by an empty string.
			byte[] body = (exchange.getRequestMethod() + " " + IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8))
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		remote.start();
		home = SdkHomes.newHome();
		// Expected "one|one|NULL|NULL|NULL": a is set, b was never set, a is deleted, and short
		// expires during the two-second sleep.
		page("cache.php", "$cacheService->set('a', 'one', 60); $cacheService->set('short', 'x', 1); $m = $cacheService->mget(array('a', 'b'));"
				+ " echo $cacheService->get('a') . '|' . $m['a'] . '|' . var_export($m['b'], true) . '|'; $cacheService->delete('a');"
				+ " echo var_export($cacheService->get('a'), true) . '|'; sleep(2); echo var_export($cacheService->get('short'), true);");
		// k is deleted before it is read a second time, and short, with a one-second life, has
		// expired by then.
		page("dcache.php", "$distributedCacheOpenApi->add('k', 'v', 60); $distributedCacheOpenApi->add('short', 'x', 1);"
				+ " echo $distributedCacheOpenApi->get('k') . '|'; $distributedCacheOpenApi->delete('k'); sleep(2);"
				+ " echo var_export($distributedCacheOpenApi->get('k'), true) . '|' . var_export($distributedCacheOpenApi->get('short'), true);");
		// k1 is put twice, so the second value wins. The second updateRow replaces the whole row,
		// leaving city empty (",31"), and after deleteRow the select yields no columns (0).
		page("datastore.php", "$d = $datastoreApi; $d->put('k1', 'v1'); $d->put('k2', 'v2'); $d->put('k1', 'v1b'); $m = $d->mget(array('k1', 'k2'));"
				+ " echo $d->get('k1') . '|' . $m['k2'] . '|'; $d->delete('k2'); echo var_export($d->get('k2'), true) . '|';"
				+ " $t = $d->boundTableOps('people', array()); $t->updateRow('ann', array('city' => 'Hz', 'age' => '30'));"
				+ " $t->updateRow('ann', array('age' => '31')); /* an update replaces the row */ $r = $t->selectRow('ann', array('city', 'age')); echo $r['city'] . ',' . $r['age'] . '|';"
				+ " $t->deleteRow('ann'); echo count($t->selectRow('ann', array('city')));");
		// The test expects an 18-character key; deleteFile returns true and the deleted file then
		// reads as NULL.
		page("tfs.php", "$k = $tfsOpenApi->saveTextFile('text'); $b = $tfsOpenApi->saveBinaryFile('bin');"
				+ " echo strlen($k) . '|' . $tfsOpenApi->getFileText($k) . '|' . $tfsOpenApi->getBinaryFile($b) . '|';"
				+ " echo var_export($tfsOpenApi->deleteFile($k), true) . '|' . var_export($tfsOpenApi->getFileText($k), true);");
		// The fetch URL comes from the query string, so each request reaches the local server at
		// '/g' and '/p'.
		page("fetch.php", "echo $fetchService->fetchByGet($_GET['url'] . '/g') . '|' . $fetchService->post($_GET['url'] . '/p', array('a' => '1', 'c' => '中文'));");
		// Paths stay inside the app's folder: writing '../x.txt' gives false, reading
		// '../../conf/jetty.xml' gives NULL, and deleting '../a.txt' returns -93010.
		page("files.php", "$f = $fileStoreService; $f->saveTextFile('hello', 'a/t.txt'); $f->saveBinaryFile('bytes', 'a/b.bin');"
				+ " echo $f->getFileText('a/t.txt') . '|' . $f->getBinaryFile('a/b.bin') . '|' . $f->createDir('d') . '|';"
				+ " echo $f->moveFile('a/t.txt', 'd/t.txt') . '|' . var_export($f->isFileExist('a/t.txt'), true) . '|' . $f->getFileText('d/t.txt') . '|';"
				+ " echo $f->moveDir('d', 'e') . '|' . $f->getFileText('e/t.txt') . '|' . $f->deleteDir('e') . '|';"
				+ " echo var_export($f->isFileExist('d'), true) . '|' . var_export($f->saveTextFile('x', '../x.txt'), true) . '|'"
				+ " . var_export($f->getFileText('../../conf/jetty.xml'), true) . '|' . $f->deleteFile('../a.txt');");
		port = SdkHomes.start(home);
	}

	@AfterClass
	public static void stopRemote() {
		// Zero means no wait for exchanges still open.
		remote.stop(0);
	}

	private static void page(String name, String php) throws Exception {
		// Rewritten on every page call; each call writes the same empty app.yml.
		FileUtils.write(new File(home, "apps/svc/app.yml"), "", StandardCharsets.UTF_8);
		// the pages are GBK, as the app's pages are read
		FileUtils.write(new File(home, "apps/svc/" + name), "<?php " + php, "GBK");
	}

	private static String get(String path) throws Exception {
		return SdkHomes.get(port, "svc.localhost", path);
	}

	@Test
	public void cacheKeepsValuesUntilDeletedOrExpired() throws Exception {
		assertEquals("200 one|one|NULL|NULL|NULL", get("/cache.php"));
	}

	@Test
	public void distributedCacheKeepsValuesUntilDeletedOrExpired() throws Exception {
		assertEquals("200 v|NULL|NULL", get("/dcache.php"));
	}

	@Test
	public void datastoreKeepsKeysAndTableRows() throws Exception {
		assertEquals("200 v1b|v2|NULL|,31|0", get("/datastore.php"));
	}

	@Test
	public void tfsStoresTextAndBinaryFiles() throws Exception {
		assertEquals("200 18|text|bin|true|NULL", get("/tfs.php"));
	}

	@Test
	public void fetchGetsAndPosts() throws Exception {
		// The posted pair c is expected as the percent-encoded UTF-8 bytes of its value.
		assertEquals("200 GET |POST a=1&c=%E4%B8%AD%E6%96%87", get("/fetch.php?url=http://127.0.0.1:" + remote.getAddress().getPort()));
	}

	@Test
	public void fileStoreWorksInsideTheAppFolderOnly() throws Exception {
		assertEquals("200 hello|bytes|0|0|false|hello|0|hello|0|false|false|NULL|-93010", get("/files.php"));
		// Stored files land under temp/svc in the home, not in the app's folder.
		assertEquals("bytes", FileUtils.readFileToString(new File(home, "temp/svc/a/b.bin"), StandardCharsets.UTF_8));
	}
}
