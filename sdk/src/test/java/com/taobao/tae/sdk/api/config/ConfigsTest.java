/*
 * Boots the whole SDK in-process once for the class, then reads the loaded state through the
 * static Configs, DesignRuleContainer and SystemModuleCache. Setup sets the web port, the home and
 * the reload interval as system properties before the agent premain and Main run with the home's
 * jetty.xml. The first test checks site 65's name, layout widths and filter config, and the rules
 * of products 65 and 64. The second test polls the module cache, since modules arrive only on a
 * later reload.
 */
package com.taobao.tae.sdk.api.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

import com.taobao.tae.design.rules.core.PageRuleDO;
import com.taobao.tae.sdk.agent.AgentPreMain;
import com.taobao.tae.sdk.api.design.rule.DesignRuleContainer;
import com.taobao.tae.sdk.api.json.module.SystemModule;
import com.taobao.tae.sdk.api.util.SystemModuleCache;
import com.taobao.tae.sdk.platform.Main;
import com.taobao.tae.sdk.platform.SdkHomes;

/**
 * Configuration and design rules load from the content the Diamond stand-in serves, and
 * system modules sync from the site administration stand-in.
 */
public class ConfigsTest {

	@BeforeClass
	public static void start() throws Exception {
		File home = SdkHomes.newHome();
		// Set before the SDK starts, as are the two properties after it.
		System.setProperty("sdk.web.port", String.valueOf(SdkHomes.freePortPair()));
		System.setProperty("DCSDK_HOME", home.getPath());
		// reloads every second, so the system modules sync once the site admin stand-in is up
		System.setProperty("sdk.api.configs.update.interval", "1");
		AgentPreMain.premain(null, null);
		Main.main(new String[] { new File(home, "conf/jetty.xml").getPath() });
	}

	@Test
	public void loadsSitesLayoutsAndRulesBySiteId() {
		assertTrue(Configs.getApplySiteIDsSet().contains(65));
		assertEquals("Shop", Configs.getApplySite(65).getName());
		SiteLayout layout = Configs.getSiteLayout(65);
		// Column widths come back as strings; the sub column of grid-s5m0 on site 65 is "190".
		assertEquals("190", layout.getSiteLayoutType("grid-s5m0").getSiteLayoutColumn("sub").getWidth());
		assertTrue(layout.getSiteLayoutColumnWidthSet().contains("950"));
		assertEquals("newsdk", Configs.getSiteTBMLFilterConfig(65).getConfigID());

		// The product id is passed as a string and the page id as an int; layout rules are keyed
		// by layout id.
		PageRuleDO homePage = DesignRuleContainer.INSTANCE.getPageRule("65", 1);
		assertEquals("Home page", homePage.getPageName());
		assertEquals(5, homePage.getLayoutRulesMap().get(16030).getLayoutInfo().getMaxModule());
		assertEquals("Brand shop", DesignRuleContainer.INSTANCE.getProductRule("64").getProductName());
	}

	@Test
	public void synchronisesTheSystemModulesThatTheRulesAllow() throws Exception {
		SystemModule shopSign = null;
		// Polls at most 50 times, 200 ms apart, about 10 seconds, and stops as soon as the cache
		// has the module. If it never comes, shopSign stays null and the next line throws a
		// NullPointerException rather than failing an assert.
		for (int i = 0; i < 50 && shopSign == null; i++) {
			Thread.sleep(200L);
			shopSign = SystemModuleCache.INSTANCE.get(65, "demo_nick", "m-sop-shopsign");
		}
		assertEquals("shop-sign", shopSign.getModuleID());
		assertTrue(shopSign.getHtmlContent().contains("<h3 class=\"shop-name\">Shop sign</h3>"));
	}
}
