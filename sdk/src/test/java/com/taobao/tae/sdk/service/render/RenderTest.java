package com.taobao.tae.sdk.service.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import com.taobao.tae.sdk.api.engine.EngineLanguage;
import com.taobao.tae.sdk.api.engine.RenderContext;
import com.taobao.tae.sdk.api.engine.RenderException;
import com.taobao.tae.sdk.api.engine.impl.DefaultRenderEngineFactory;
import com.taobao.tae.sdk.api.engine.impl.PHPRenderEngine;
import com.taobao.tae.sdk.platform.SdkHomes;

/** Modules and pages of a template rendered from a PHP page of a running app. */
public class RenderTest {

	private static File home;
	private static int port;

	@BeforeClass
	public static void start() throws Exception {
		home = SdkHomes.newHome();
		File shop = new File(home, "htdocs/shop");
		FileUtils.copyDirectory(new File("../home/htdocs/shop"), shop);
		// a module that calls the Groovy open service "price" of site 65, as an open service and through AppEngine
		File price = new File(shop, "modules/dshop-um-price");
		FileUtils.copyDirectory(new File(shop, "modules/dshop-um-banner"), price);
		new File(price, "banner.php").delete();
		File descriptor = new File(price, "module.xml");
		FileUtils.write(descriptor, FileUtils.readFileToString(descriptor, StandardCharsets.UTF_8)
				.replace("dshop-um-banner", "dshop-um-price").replace("banner.php", "price.php").replace("Welcome", "Price"), StandardCharsets.UTF_8);
		FileUtils.write(new File(price, "price.php"), "<div class=\"module module-thirdparty dshop-um-price\">"
				+ "<?php echo $_MODULE['title'], ' ', $openService->get('price')->discounted(1000, 20), ' ', $AppEngine->find('taobao', 'price')->discounted(500, 10); ?></div>",
				StandardCharsets.UTF_8);
		File app = new File(home, "apps/console");
		FileUtils.write(new File(app, "app.yml"), "", StandardCharsets.UTF_8);
		FileUtils.write(new File(app, "module.php"), "<?php\n"
				+ "echo $moduleRenderManager->render('shop', $_GET['module'], 'default', 0);\n", StandardCharsets.UTF_8);
		// the site's system modules are read as the page validators read one, which syncs them from the
		// site administration, then put into the SDK database and made a module folder of the template
		FileUtils.write(new File(app, "system.php"), "<?php\n"
				+ "import java.io.File;\n"
				+ "import com.taobao.tae.sdk.api.util.ModuleUtil;\n"
				+ "ModuleUtil::getSystemModule(65, 'm-sop-shopsign');\n"
				+ "$moduleManager->synchronizeSystemModuleHtmlContent();\n"
				+ "$moduleManager->makeModuleDirectory(new File($_GET['template']), 'm-sop-shopsign');\n"
				+ "echo $moduleRenderManager->render('shop', 'm-sop-shopsign', 'default', 0);\n", StandardCharsets.UTF_8);
		FileUtils.write(new File(app, "page.php"), "<?php\n"
				+ "import java.io.File;\n"
				+ "echo $pageRender->render(new File($_GET['page']));\n", StandardCharsets.UTF_8);
		port = SdkHomes.start(home);
		// the app's first page syncs the templates of htdocs: the tests begin once that is over
		SdkHomes.awaitTemplateSync(port, "console.localhost");
	}

	@Test
	public void rendersAModuleWithItsParameters() throws Exception {
		String answer = SdkHomes.get(port, "console.localhost", "/module.php?module=dshop-um-banner");

		assertTrue(answer, answer.startsWith("200 ") && answer.contains("<h2>Welcome</h2>"));
		// a module that the template lacks is named in the message's text
		assertEquals("200 Template shop: no module dshop-um-none", SdkHomes.get(port, "console.localhost", "/module.php?module=dshop-um-none"));
	}

	/** The module's calls reach the open service's shipped Groovy source. */
	@Test
	public void rendersAModuleThatCallsAGroovyOpenService() throws Exception {
		String answer = SdkHomes.get(port, "console.localhost", "/module.php?module=dshop-um-price");

		// instance 0 is no module's instance: each module renders with its own parameters
		assertTrue(answer, answer.endsWith("<div class=\"module module-thirdparty dshop-um-price\">Price 800 450</div>"));
	}

	/** A system module's HTML comes from the site administration (its stand-in) through the SDK database. */
	@Test
	public void rendersASystemModule() throws Exception {
		String answer = SdkHomes.get(port, "console.localhost", "/system.php?template=" + new File(home, "htdocs/shop").getAbsolutePath());

		assertTrue(answer, answer.startsWith("200 <div class=\"m-sop-shopsign\">") && answer.contains("<h3 class=\"shop-name\">Shop sign</h3>"));
	}

	@Test
	public void rendersAPageWithItsLayoutsAndModules() throws Exception {
		String answer = SdkHomes.get(port, "console.localhost", "/page.php?page=" + new File(home, "htdocs/shop/index.json").getAbsolutePath());

		assertTrue(answer, answer.startsWith("200 <div class=\"layout grid-m0\"><div class=\"col-main\">")
				&& answer.contains("<h2>Welcome</h2>") && answer.trim().endsWith("</div></div>"));
	}

	/** With white lists set, a function or Java class outside them is unknown to the page. */
	@Test
	public void refusesFunctionsAndClassesOutsideTheWhiteLists() throws Exception {
		PHPRenderEngine engine = (PHPRenderEngine) DefaultRenderEngineFactory.INSTANCE.createRenderEngine(EngineLanguage.PHP);
		RenderContext context = new RenderContext();
		engine.getQuercusExecutor().setPhpFunctionsWhiteList(Collections.singleton("strlen"), context);
		engine.getQuercusExecutor().setPhpClassesWhiteList(Collections.singleton("java.io.File"), context);
		StringWriter out = new StringWriter();
		engine.render("<?php import java.io.File; $f = new File('abc'); echo strlen($f->getName());", context, out);
		assertEquals("3", out.toString());

		for (String page : new String[] { "<?php echo strtoupper('abc');", "<?php import java.util.Date; $d = new Date();" }) {
			try {
				engine.render(page, context, new StringWriter());
				fail(page);
			} catch (RenderException expected) {
				assertTrue(expected.getMessage(), expected.getMessage().contains("unknown"));
			}
		}
	}
}
