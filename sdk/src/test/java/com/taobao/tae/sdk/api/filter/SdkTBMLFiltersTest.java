/*
 * Calls the static SdkTBMLFilters methods without a server. Setup makes a home, points DCSDK_HOME
 * at it, copies the example shop template and touches Configs so the filter configs load. Each
 * test passes an ErrorMessagesListRecorderFilteredLogger and checks both the filtered text and the
 * recorded messages. The last test rewrites the app filter config on disk and reloads it, which
 * changes the shared configuration for any test that runs after it.
 */
package com.taobao.tae.sdk.api.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import com.taobao.tae.sdk.api.config.Configs;
import com.taobao.tae.sdk.platform.SdkHomes;

/** Module HTML and CSS, extra CSS and app pages filtered by the TBML configs of the Diamond content. */
public class SdkTBMLFiltersTest {

	private static File template;

	@BeforeClass
	public static void load() throws Exception {
		File home = SdkHomes.newHome();
		System.setProperty("DCSDK_HOME", home.getPath());
		template = new File(home, "htdocs/shop");
		FileUtils.copyDirectory(new File("../home/htdocs/shop"), template);
		// Called only to make Configs load from the new home; its result is unused.
		Configs.getApplySiteIDsSet();
	}

	@Test
	public void moduleHtmlLosesForbiddenTagsAttributesAndProperties() {
		ErrorMessagesListRecorderFilteredLogger logger = new ErrorMessagesListRecorderFilteredLogger();
		// The file ties this HTML to the dshop-um-banner module of the copied template.
		String html = SdkTBMLFilters.filterModuleHtml("<div class=\"b\" onclick=\"steal()\">\n<script>steal()</script>"
				+ "<p style=\"color:red;behavior:url(x.htc)\">hi</p></div>", new File(template, "modules/dshop-um-banner/banner.php"), logger);

		// The onclick attribute is dropped from the div, and the script element goes along with
		// its content. The style keeps color:red; and loses behavior, and the newline after the
		// opening div stays.
		assertEquals("<div class=\"b\">\n<p style=\"color:red;\">hi</p></div>", html);
		assertEquals("[Line 1: the attribute onclick is not allowed, Line 2: the tag script is not allowed, "
				+ "Line 1, column 11: the property behavior is not allowed]", logger.getErrorMessagesListRecorder().toString());
	}

	@Test
	public void moduleCssKeepsTheModulesOwnRulesUnderThePrefix() throws Exception {
		File css = new File(template, "modules/dshop-um-banner/assets/stylesheets/default.css");
		// Only the first rule names the module's class.
		FileUtils.write(css, ".dshop-um-banner h2 { color: #333; behavior: url(x.htc); }\n.other p { color: red; }", StandardCharsets.UTF_8);
		ErrorMessagesListRecorderFilteredLogger logger = new ErrorMessagesListRecorderFilteredLogger();

		String filtered = SdkTBMLFilters.filterModuleCss(css, logger);

		// Rules are rewritten one property per line with a tab and prefixed with "#page #content
		// ". The .other rule is dropped. The \r is stripped so the check also holds where lines
		// end in CRLF.
		assertEquals("#page #content .dshop-um-banner h2{\n\tcolor:#333;\n}\n", filtered.replace("\r", ""));
		assertEquals("[Line 1, column 36: the property behavior is not allowed, "
				+ "The selector #page #content .other p does not name the class of the module]", logger.getErrorMessagesListRecorder().toString());
	}

	@Test
	public void extraCssKeepsOnlyTheAllowedSelectorsAndProperties() throws Exception {
		File css = new File(template, "assets/stylesheets/themes/extra.css");
		FileUtils.write(css, "body { background-color: #fff; color: #333; position: fixed; }\n.foo { color: red; }", StandardCharsets.UTF_8);

		// Only the body selector survives, with background-color and color. The position property
		// and the .foo rule are gone, and the logger is not checked here.
		assertEquals("body {\n\tbackground-color:#fff;\n\tcolor:#333;\n}\n",
				SdkTBMLFilters.filterTemplateExtraCss(css, new ErrorMessagesListRecorderFilteredLogger()).replace("\r", ""));
	}

	@Test
	public void appPagesAndCssGoThroughTheAppConfig() throws Exception {
		ErrorMessagesListRecorderFilteredLogger logger = new ErrorMessagesListRecorderFilteredLogger();
		Map<String, Object> context = new HashMap<String, Object>();
		// The context map collects values the filter finds in the page.
		String page = SdkTBMLFilters.filterAppPageContent(null, "<div><iframe src=\"x\"></iframe><script src=\"js/none.js\"></script></div>", context, logger);

		// The iframe is removed, and the script is kept with its src copied into the context under
		// scriptSrc.
		assertEquals("<div><script src=\"js/none.js\"></script></div>", page);
		assertEquals("js/none.js", context.get("scriptSrc"));
		assertEquals("[Line 1: the tag iframe is not allowed]", logger.getErrorMessagesListRecorder().toString());

		// The CSS is prefixed with "#page " and loses position.
		String css = SdkTBMLFilters.filterAppCss(null, ".app p{color:red;position:fixed}", "app", "#page", logger);
		assertTrue(css, css.startsWith("#page .app p{"));
		assertFalse(css, css.contains("position"));

		// a refreshed app config (it has no version) is the one taken
		File config = new File(System.getProperty("DCSDK_HOME"), "conf/diamond/com.aliexpress.tbmlfilter/tbml-filter-tae-app.xml");
		// Inserts an iframe tag that allows src just before the div tag of the app config.
		FileUtils.write(config, FileUtils.readFileToString(config, StandardCharsets.UTF_8)
				.replace("<tag name=\"div\"", "<tag name=\"iframe\" attributes=\"src\"/><tag name=\"div\""), StandardCharsets.UTF_8);
		Configs.loadConfigs();
		// After loadConfigs the same iframe passes through unchanged.
		assertEquals("<iframe src=\"x\"></iframe>", SdkTBMLFilters.filterAppPageContent(null, "<iframe src=\"x\"></iframe>", context, logger));
	}
}
