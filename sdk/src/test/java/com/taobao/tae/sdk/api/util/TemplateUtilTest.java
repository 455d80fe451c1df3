/*
 * Works on a copy of the example shop under a fresh home set as DCSDK_HOME. One test parses
 * site.xml plainly and then with two true flags, and expects the module although the plain parse
 * came first. The other merges a module's CSS into global CSS twice, editing the file in between,
 * and expects only the newer rule.
 */
package com.taobao.tae.sdk.api.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import com.taobao.tae.sdk.platform.SdkHomes;

/** A template's site descriptor, parsed with its modules, and its modules' CSS merged into the template's. */
public class TemplateUtilTest {

	private static File template;

	@BeforeClass
	public static void copy() throws Exception {
		File home = SdkHomes.newHome();
		System.setProperty("DCSDK_HOME", home.getPath());
		template = new File(home, "htdocs/shop");
		FileUtils.copyDirectory(new File("../home/htdocs/shop"), template);
	}

	@Test
	public void givesTheModulesAskedForThoughTheSiteWasCachedWithout() throws Exception {
		File site = new File(template, "site.xml");
		// This first parse, whose result is dropped, is the one that caches the site.
		TemplateUtil.parseSite(site);

		// The example shop has one module, dshop-um-banner.
		assertEquals(1, TemplateUtil.parseSite(site, true, true).getModules().size());
	}

	@Test
	public void replacesAOneLineModuleBlockMergedBefore() throws Exception {
		File css = new File(template, "modules/dshop-um-banner/assets/stylesheets/default.css");
		FileUtils.write(css, ".dshop-um-banner h2 { color: red; }", StandardCharsets.UTF_8);
		String merged = TemplateUtil.combineGlobalCSSConentWithLocalModule("body { margin: 0; }", css);
		FileUtils.write(css, ".dshop-um-banner h2 { color: blue; }", StandardCharsets.UTF_8);

		// The second merge gets the already merged text, so the old one-line block must be
		// replaced rather than added a second time.
		String again = TemplateUtil.combineGlobalCSSConentWithLocalModule(merged, css);
		assertTrue(again, again.contains("color: blue") && !again.contains("color: red"));
	}
}
