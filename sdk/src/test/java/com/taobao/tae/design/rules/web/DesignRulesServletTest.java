/*
 * Starts an SDK home with one PHP app served under the host console.localhost, then drives its
 * design-rules pages over HTTP. Setup writes an empty app.yml and an index page, starts the server
 * and fetches that page once, and keeps the home and port in static fields for both tests. One
 * test reads the list, product and page views. The other posts form-encoded upgrades for id 1001
 * and checks the details page after each one, including after a configuration reload. Those
 * upgrades change the running server's rules for 1001, which the list test also reads.
 */
package com.taobao.tae.design.rules.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import com.taobao.tae.design.rules.util.Rules;
import com.taobao.tae.sdk.api.config.Configs;
import com.taobao.tae.sdk.platform.SdkHomes;

/** The design-rules pages of an app show the sites' rules, and an upgrade with the right token publishes new ones. */
public class DesignRulesServletTest {

	/**
	 * Kept so the upgrade test can read the rules file under this home.
	 */
	private static File home;
	private static int port;

	@BeforeClass
	public static void start() throws Exception {
		home = SdkHomes.newHome();
		File app = new File(home, "apps/console");
		FileUtils.write(new File(app, "app.yml"), "", StandardCharsets.UTF_8);
		FileUtils.write(new File(app, "index.php"), "<?php echo 'console';", StandardCharsets.UTF_8);
		// The returned port is the one every later request goes to.
		port = SdkHomes.start(home);
		// the app's first page makes its Spring context, which the rule pages read
		SdkHomes.get(port, "console.localhost", "/index.php");
	}

	@Test
	public void listsTheRulesAndShowsAProductsPages() throws Exception {
		String list = SdkHomes.get(port, "console.localhost", "/design/rules/list");
		// Product 64's details must link to its page 4, and page 2 of product 64 must be the
		// detail page with the grid-s5m0 limit.
		String details = SdkHomes.get(port, "console.localhost", "/design/rules/details?pid=64");
		String page = SdkHomes.get(port, "console.localhost", "/design/rules/page/details?pid=64&ppid=2");

		// The page body is the assert message, so a failure shows what came back.
		assertTrue(list, list.contains("<a href=\"/design/rules/details?pid=65\">Shop</a> (65)")
				&& list.contains("<a href=\"/design/rules/details?pid=1001\">Micro shop</a> (1001)"));
		assertTrue(details, details.contains("<h1>Brand shop (64)</h1>") && details.contains("ppid=4\">Other page</a>"));
		assertTrue(page, page.contains("<h1>Detail page of Brand shop</h1>") && page.contains("<li>grid-s5m0: at most 5 modules</li>"));
	}

	@Test
	public void publishesAnUpgradeWithTheRightTokenOnly() throws Exception {
		// The rules file for id 1001 is read and its name is changed, so the h1 on the details
		// page tells the old content from the new.
		String rules = FileUtils.readFileToString(new File(home,
				"conf/diamond/com.aliexpress.tae.design.rules/com.taobao.tae.design.rules.xml.content.1001.xml"), StandardCharsets.UTF_8)
				.replace("name=\"Micro shop\"", "name=\"微店 2\"");

		// A token other than the one Rules gives for 1001 still gets status 200, with a rejection
		// text as the body, and the next line shows nothing was published.
		assertEquals("200 Md5验证失败", upgrade("/design/rules/upgrade", "0123456789abcdef0123456789abcdef", rules));
		assertTrue(SdkHomes.get(port, "console.localhost", "/design/rules/details?pid=1001").contains("<h1>Micro shop (1001)</h1>"));
		// The token is generated for the same id, 1001, that the body posts.
		assertEquals("200 success", upgrade("/design/rules/upgrade", Rules.generateUpgradeDesignRuleMD5("1001"), rules));
		String upgraded = SdkHomes.get(port, "console.localhost", "/design/rules/details?pid=1001");
		assertTrue(upgraded, upgraded.contains("<h1>微店 2 (1001)</h1>"));
		// a settings refresh (and so a new start) reads what was published
		Configs.loadConfigs();
		// The whole page must match the one before the reload, not just the heading.
		assertEquals(upgraded, SdkHomes.get(port, "console.localhost", "/design/rules/details?pid=1001"));
		// permission XML is no rule XML: nothing is published, and the answer says so
		assertEquals("200 发布失败", upgrade("/design/rules/permission/upgrade", Rules.generateUpgradeDesignRuleMD5("1001"),
				"<permission><id>7</id></permission>"));
		// After the refused permission upgrade, the details page still shows the upgraded name.
		assertEquals(upgraded, SdkHomes.get(port, "console.localhost", "/design/rules/details?pid=1001"));
	}

	private static String upgrade(String path, String token, String rules) throws Exception {
		// Only content is URL-encoded, and that turns the Chinese name into %XX escapes. The whole
		// body is therefore ASCII and loses nothing as US_ASCII bytes.
		byte[] body = ("id=1001&md5Token=" + token + "&content=" + URLEncoder.encode(rules, "UTF-8")).getBytes(StandardCharsets.US_ASCII);
		// The reply is the status code, a space and the body, as in "200 success".
		return SdkHomes.request(port, "console.localhost", path, null, "application/x-www-form-urlencoded", body);
	}
}
