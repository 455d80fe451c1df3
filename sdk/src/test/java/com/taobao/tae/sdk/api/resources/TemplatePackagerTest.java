/*
 * Packages a copy of the example shop after adding notes.txt and a draft.php and deleting sdk.tmi,
 * then checks the zip's entry names. The expected list has neither added file but does hold
 * sdk.tmi, so packaging writes the meta file itself. The zip is looked up as
 * packages/shop-1.0.0.zip under the home.
 */
package com.taobao.tae.sdk.api.resources;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import com.taobao.tae.sdk.api.config.Configs;
import com.taobao.tae.sdk.platform.SdkHomes;

/** A packaged template holds what sdk-resources.xml takes in, with its meta info made anew. */
public class TemplatePackagerTest {

	@Test
	public void packagesWhatTheRulesTakeIn() throws Exception {
		File home = SdkHomes.newHome();
		System.setProperty("DCSDK_HOME", home.getPath());
		// Loads the configuration from this home before packaging.
		Configs.getApplySiteIDsSet();
		File template = new File(home, "htdocs/shop");
		FileUtils.copyDirectory(new File("../home/htdocs/shop"), template);
		FileUtils.write(new File(template, "notes.txt"), "mine", StandardCharsets.UTF_8);
		FileUtils.write(new File(template, "modules/dshop-um-banner/draft.php"), "<p>draft</p>", StandardCharsets.UTF_8);
		new File(template, "sdk.tmi").delete();

		new TemplateDirectoryResourcesPackager(template).doPackage(new File(home, "packages"));

		// A TreeSet sorts the names, so the order of entries inside the zip doesn't matter;
		// try-with-resources closes the zip.
		Set<String> entries = new TreeSet<String>();
		try (ZipFile zip = new ZipFile(new File(home, "packages/shop-1.0.0.zip"))) {
			for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
				entries.add(entry.getName());
			}
		}
		assertEquals("[assets/images/theme-default.png, assets/images/thumbnail.png, assets/stylesheets/themes/default.css, "
				+ "footer.json, header.json, index.json, modules/dshop-um-banner/assets/stylesheets/default.css, "
				+ "modules/dshop-um-banner/banner.php, modules/dshop-um-banner/module.xml, modules/dshop-um-banner/thumbnail.png, "
				+ "sdk.tmi, site.xml]", entries.toString());
	}
}
