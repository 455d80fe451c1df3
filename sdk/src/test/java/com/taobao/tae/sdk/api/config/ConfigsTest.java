package com.taobao.tae.sdk.api.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.taobao.tae.design.rules.core.PageRuleDO;
import com.taobao.tae.sdk.api.design.rule.DesignRuleContainer;
import com.taobao.tae.sdk.platform.SdkHomes;

/** Job T1: configuration and design rules load from the content the Diamond stand-in serves. */
public class ConfigsTest {

	@BeforeClass
	public static void home() throws Exception {
		System.setProperty("DCSDK_HOME", SdkHomes.newHome().getPath());
	}

	@Test
	public void loadsSitesLayoutsAndRulesBySiteId() {
		assertTrue(Configs.getApplySiteIDsSet().contains(65));
		assertEquals("Shop", Configs.getApplySite(65).getName());
		SiteLayout layout = Configs.getSiteLayout(65);
		assertEquals("190", layout.getSiteLayoutType("grid-s5m0").getSiteLayoutColumn("sub").getWidth());
		assertTrue(layout.getSiteLayoutColumnWidthSet().contains("950"));
		assertEquals("newsdk", Configs.getSiteTBMLFilterConfig(65).getConfigID());

		PageRuleDO homePage = DesignRuleContainer.INSTANCE.getPageRule("65", 1);
		assertEquals("Home page", homePage.getPageName());
		assertEquals(5, homePage.getLayoutRulesMap().get(16030).getLayoutInfo().getMaxModule());
		assertEquals("Brand shop", DesignRuleContainer.INSTANCE.getProductRule("64").getProductName());
	}
}
