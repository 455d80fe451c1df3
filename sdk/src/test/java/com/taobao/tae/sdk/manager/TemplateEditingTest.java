package com.taobao.tae.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.SystemUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import com.taobao.tae.sdk.api.model.SiteTemplate;
import com.taobao.tae.sdk.api.resources.TemplateMetaInfoGenerator;
import com.taobao.tae.sdk.api.util.FileSystemUtil;
import com.taobao.tae.sdk.api.util.TemplateUtil;
import com.taobao.tae.sdk.api.validator.TemplateValidator;
import com.taobao.tae.sdk.platform.SdkHomes;

/** The template manager, called from a PHP page of a running app, makes, syncs and lists templates. */
public class TemplateEditingTest {

	private static File home;
	private static int port;

	@BeforeClass
	public static void start() throws Exception {
		home = SdkHomes.newHome();
		FileUtils.copyDirectory(new File("../home/htdocs/shop"), new File(home, "htdocs/shop"));
		File app = new File(home, "apps/console");
		FileUtils.write(new File(app, "app.yml"), "", StandardCharsets.UTF_8);
		FileUtils.write(new File(app, "template.php"), "<?php\n"
				+ "import com.taobao.tae.sdk.api.model.SiteTemplate;\n"
				+ "import java.io.File;\n"
				+ "$htdocs = new File($_GET['htdocs']);\n"
				+ "$t = new SiteTemplate();\n"
				+ "$t->setDirName('mine'); $t->setName('Mine'); $t->setApplySites('65'); $t->setVersion('1.0.0'); $t->setDescription('Mine.');\n"
				+ "$made = $templateManager->syncTemplate($templateManager->createTemplate($htdocs, $t));\n"
				+ "$templateManager->syncAllTemplates();\n"
				+ "foreach ($templateManager->getTemplatesList($htdocs, 0, 10) as $x) echo $x->getSiteTemplate()->getDirName(), ' ';\n"
				+ "echo $templateManager->getTemplateExtraCssURI($made->getSiteTemplate(), 'default');\n", StandardCharsets.UTF_8);
		FileUtils.write(new File(app, "layout.php"), "<?php\n"
				+ "import java.io.File;\n"
				+ "import com.taobao.tae.sdk.api.json.PageLayoutData;\n"
				+ "import com.taobao.tae.sdk.api.util.JacksonUtil;\n"
				+ "$template = new File($_GET['template']);\n"
				+ "$page = new File($template, 'index.json');\n"
				+ "foreach ($moduleManager->getLocalPrototypeModulesMap($template) as $id => $m) if ($m->getModuleID() == 'dshop-um-banner') $prototype = $id;\n"
				+ "$json = preg_replace('/\\s+/', '', JacksonUtil::toJSON($pageManager->getPageLayoutData($page)));\n"
				+ "$modules = rtrim(str_repeat('{\"id\":0,\"pid\":' . $prototype . '},', $_GET['count']), ',');\n"
				+ "$json = preg_replace('/(\"bd\":\\[\\{\"id\":\\d+,\"pid\":\\d+,\"main\":)\\[[^\\]]*\\]/', '$1[' . $modules . ']', $json);\n"
				+ "$type = new PageLayoutData();\n"
				+ "try { $pageManager->updatePageLayoutData($template->getName(), 'index.json', JacksonUtil::parse($json, $type->getClass())); }\n"
				+ "catch (Exception $e) { echo 'refused: ', $e->getMessage(), ' '; }\n"
				+ "$json = preg_replace('/\\s+/', '', JacksonUtil::toJSON($pageManager->getPageLayoutData($page)));\n"
				+ "echo substr_count($json, '\"pid\":' . $prototype . '}');\n", StandardCharsets.UTF_8);
		FileUtils.write(new File(app, "module.php"), "<?php\n"
				+ "import java.io.File;\n"
				+ "import com.taobao.commons.web.servlet.listener.ThreadLocalContextBindingServletRequestListener;\n"
				+ "import com.taobao.tae.sdk.api.util.TemplateUtil;\n"
				+ "$template = new File($_GET['template']);\n"
				+ "echo $moduleManager->makeModuleDirectory($template, 'dshop-um-mine')->getName(), ' ';\n"
				+ "$descriptor = new File($template, 'modules/dshop-um-banner/module.xml');\n"
				+ "$request = ThreadLocalContextBindingServletRequestListener::getRequest();\n"
				+ "$moduleParameterManager->updateModuleParameters(0, TemplateUtil::parseModule($descriptor), 'index.json', $request->getParameterMap());\n"
				+ "foreach (TemplateUtil::parseModule($descriptor)->getAllParamsList() as $p) {\n"
				+ "  echo $p->getName(), '=', $p->getValue();\n"
				+ "  if ($p->withOptions()) foreach ($p->getOptionsList() as $o) echo ' ', $o->getValue(), $o->getSelected() == null ? '-' : '+';\n"
				+ "  echo ' ';\n"
				+ "}\n", StandardCharsets.UTF_8);
		FileUtils.write(new File(app, "micro.php"), "<?php\n"
				+ "import com.taobao.tae.sdk.api.model.SiteTemplate;\n"
				+ "import java.io.File;\n"
				+ "$t = new SiteTemplate();\n"
				+ "$t->setDirName($_GET['dir']); $t->setName('Micro'); $t->setApplySites($_GET['site']); $t->setVersion('1.0.0'); $t->setDescription('Micro.');\n"
				+ "try { $templateManager->syncTemplate($microTemplateManager->createTemplate(new File($_GET['htdocs']), $t)); }\n"
				+ "catch (Exception $e) { echo 'failed '; }\n"
				+ "foreach ($microTemplateManager->getTemplatesList() as $x) echo $x->getSiteTemplate()->getDirName(), ' ';\n", StandardCharsets.UTF_8);
		FileUtils.write(new File(app, "newmodule.php"), "<?php\n"
				+ "import java.io.File;\n"
				+ "import com.taobao.tae.sdk.api.util.ModuleUtil;\n"
				+ "$moduleManager->makeModuleDirectory(new File($_GET['template']), 'dshop-um-new');\n"
				+ "ModuleUtil::getSystemModule(65, 'm-sop-shopsign');\n"
				+ "$moduleManager->synchronizeSystemModuleHtmlContent();\n", StandardCharsets.UTF_8);
		FileUtils.write(new File(app, "row.php"), "<?php\n"
				+ "echo $siteTemplateShopManager->findSiteTemplateShopByTemplateID($_GET['id']) == null ? 'none' : 'row';\n", StandardCharsets.UTF_8);
		FileUtils.write(new File(app, "size.php"), "<?php\n"
				+ "echo $templateManager->getTemplateSize();\n", StandardCharsets.UTF_8);
		FileUtils.write(new File(app, "sync.php"), "<?php\n"
				+ "import java.io.File;\n"
				+ "$templateManager->syncTemplate(new File($_GET['template']));\n", StandardCharsets.UTF_8);
		port = SdkHomes.start(home);
		// the app's first page syncs the templates of htdocs: the tests begin once that is over
		SdkHomes.awaitTemplateSync(port, "console.localhost");
	}

	@Test
	public void makesAValidTemplateSkeletonThatIsListedAfterASync() throws Exception {
		File htdocs = new File(home, "htdocs");
		String answer = SdkHomes.get(port, "console.localhost", "/template.php?htdocs=" + htdocs.getAbsolutePath());

		assertTrue(answer, answer.startsWith("200 ") && answer.contains(" mine ") && answer.contains(" shop "));
		assertTrue(answer, answer.endsWith(" /resource/extra/css/mine/default"));
		File template = new File(htdocs, "mine");
		for (String file : new String[] { "site.xml", "index.json", "header.json", "footer.json", "assets/stylesheets/default/extra.css" }) {
			assertTrue(file, new File(template, file).isFile());
		}
		// a skeleton breaks no rule but the one that asks for a module of the template's own
		assertEquals("[ERROR: Template Mine needs at least one local module]", errors(template));
		// with a new module, and the system modules that their sync adds to each template, it is valid
		SdkHomes.get(port, "console.localhost", "/newmodule.php?template=" + template.getAbsolutePath());
		assertTrue(new File(template, "modules/m-sop-shopsign/module.xml").isFile());
		assertEquals("[]", errors(template));
	}

	/** The errors of the template, with its meta info made anew. */
	private static String errors(File template) throws Exception {
		SiteTemplate siteTemplate = TemplateUtil.parseSite(new File(template, "site.xml"));
		siteTemplate.setTemplateDirectory(template);
		FileUtils.write(FileSystemUtil.templateMetaInfoFile(template.getAbsolutePath()),
				new TemplateMetaInfoGenerator(siteTemplate).generate(), SystemUtils.FILE_ENCODING);
		return String.valueOf(TemplateValidator.INSTANCE.validate(template).getAllErrorResults());
	}

	/** A micro template (a site above 1000) gets a page for each type its site supports and has a rule for. */
	@Test
	public void makesAMicroTemplateWithThePagesOfItsSite() throws Exception {
		File htdocs = new File(home, "htdocs");
		String micro = "/micro.php?htdocs=" + htdocs.getAbsolutePath();

		assertEquals("200 tiny ", SdkHomes.get(port, "console.localhost", micro + "&dir=tiny&site=1001"));
		assertEquals("[microIndex, microDetail]", String.valueOf(TemplateUtil.parseSite(new File(htdocs, "tiny/site.xml"))
				.getPages().getPage().stream().map(page -> page.getType().value()).collect(java.util.stream.Collectors.toList())));
		assertTrue(new File(htdocs, "tiny/microindex.json").isFile());
		// a site without supported page types fails, and its half-made directory is removed
		assertEquals("200 failed tiny ", SdkHomes.get(port, "console.localhost", micro + "&dir=bad&site=1002"));
		assertTrue(!new File(htdocs, "bad").exists());
	}

	/** A template directory copied into htdocs is synced, and its shop row goes with the directory. */
	@Test
	public void followsTemplateDirectoriesMadeInAndRemovedFromHtdocs() throws Exception {
		String cached = String.valueOf(Integer.parseInt(SdkHomes.get(port, "console.localhost", "/size.php").substring(4)) + 1);
		// the copy is made whole beside htdocs and moved in at once, so that the monitor sees it complete
		File made = new File(home, "copy");
		FileUtils.copyDirectory(new File("../home/htdocs/shop"), made);
		File site = new File(made, "site.xml");
		FileUtils.write(site, FileUtils.readFileToString(site, StandardCharsets.UTF_8).replaceFirst("<id>[^<]*</id>", "<id>copied</id>"), StandardCharsets.UTF_8);
		File copy = new File(home, "htdocs/copy");
		assertTrue(made.renameTo(copy));

		assertEquals("200 row", waitFor("/row.php?id=copied", "row"));
		// the sync writes into the copy after its row and caches the template last: the copy is deleted once it is cached
		assertEquals("200 " + cached, waitFor("/size.php", cached));
		FileUtils.deleteDirectory(copy);
		assertEquals("200 none", waitFor("/row.php?id=copied", "none"));
	}

	/** The page's answer once it is the one expected, or after about 12 seconds. */
	private static String waitFor(String page, String expected) throws Exception {
		String answer = null;
		for (int i = 0; i < 48 && !("200 " + expected).equals(answer); i++) {
			Thread.sleep(250L);
			answer = SdkHomes.get(port, "console.localhost", page);
		}
		return answer;
	}

	/** A page's layout data updated and read back; one over the page rule's module limit is refused. */
	@Test
	public void updatesAPagesLayoutDataWithinThePageRule() throws Exception {
		String template = "/layout.php?template=" + new File(home, "htdocs/shop").getAbsolutePath();

		assertEquals("200 2", SdkHomes.get(port, "console.localhost", template + "&count=2"));
		assertEquals("200 refused: com.taobao.tae.sdk.manager.PageManager.updatePageLayoutData: Page Home page, layout grid-m0: "
				+ "6 modules, at most 5 are allowed (1 too many)<br /> 2", SdkHomes.get(port, "console.localhost", template + "&count=6"));
	}

	/** A local module made with its skeleton, a module's parameters updated from a request, its theme's LESS compiled. */
	@Test
	public void makesAModuleAndUpdatesItsParameters() throws Exception {
		File template = new File(home, "htdocs/shop");
		// each checkbox the request leaves out is cleared, though the request ticks another
		File descriptor = new File(template, "modules/dshop-um-banner/module.xml");
		FileUtils.write(descriptor, FileUtils.readFileToString(descriptor, StandardCharsets.UTF_8).replace("</parameters>",
				"<param name=\"colors\" label=\"Colors\" description=\"\" formType=\"checkbox\" ptype=\"string\"><option value=\"red\">Red</option><option value=\"blue\">Blue</option></param>"
				+ "<param name=\"sizes\" label=\"Sizes\" description=\"\" formType=\"checkbox\" ptype=\"string\"><option value=\"s\" selected=\"selected\">S</option></param></parameters>"),
				StandardCharsets.UTF_8);
		String answer = SdkHomes.get(port, "console.localhost", "/module.php?template=" + template.getAbsolutePath() + "&title=Hello&colors=red&colors=blue");

		assertEquals("200 dshop-um-mine title=Hello colors= red+ blue+ sizes= s- ", answer);
		for (String file : new String[] { "module.xml", "dshop-um-mine.php", "assets/stylesheets/default.css" }) {
			assertTrue(file, new File(template, "modules/dshop-um-mine/" + file).isFile());
		}

		// a theme's LESS file, watched from the next sync on, is compiled into its CSS when it changes
		File less = new File(template, "modules/dshop-um-mine/assets/stylesheets/default.less");
		FileUtils.write(less, "@main: #123456;\n.dshop-um-mine h2 { color: @main; }\n", StandardCharsets.UTF_8);
		SdkHomes.get(port, "console.localhost", "/sync.php?template=" + template.getAbsolutePath());
		Thread.sleep(1100L);
		FileUtils.write(less, "@main: #abcdef;\n.dshop-um-mine h2 { color: @main; }\n", StandardCharsets.UTF_8);
		File css = new File(template, "modules/dshop-um-mine/assets/stylesheets/default.css");
		for (int i = 0; i < 40 && !FileUtils.readFileToString(css, StandardCharsets.UTF_8).contains("#abcdef"); i++) {
			Thread.sleep(250L);
		}
		assertEquals(".dshop-um-mine h2 {\n  color: #abcdef;\n}", FileUtils.readFileToString(css, StandardCharsets.UTF_8).trim());

		// so is a change to the template's common.less, which comes before each module theme's LESS
		File common = new File(template, "assets/stylesheets/common.less");
		FileUtils.write(common, "@main: #111111;\n", StandardCharsets.UTF_8);
		FileUtils.write(less, ".dshop-um-mine h2 { color: @main; }\n", StandardCharsets.UTF_8);
		SdkHomes.get(port, "console.localhost", "/sync.php?template=" + template.getAbsolutePath());
		Thread.sleep(1100L);
		FileUtils.write(common, "@main: #222222;\n", StandardCharsets.UTF_8);
		for (int i = 0; i < 40 && !FileUtils.readFileToString(css, StandardCharsets.UTF_8).contains("#222222"); i++) {
			Thread.sleep(250L);
		}
		assertEquals(".dshop-um-mine h2 {\n  color: #222222;\n}", FileUtils.readFileToString(css, StandardCharsets.UTF_8).trim());

		// a theme of site.xml that the modules do not declare yet leaves their other themes compiled
		File site = new File(template, "site.xml");
		String siteXml = FileUtils.readFileToString(site, StandardCharsets.UTF_8);
		FileUtils.write(site, siteXml.replace("<themes default=\"default\">",
				"<themes default=\"default\"><theme><name>blue</name><css>assets/stylesheets/themes/blue.css</css></theme>"), StandardCharsets.UTF_8);
		FileUtils.write(common, "@main: #333333;\n", StandardCharsets.UTF_8);
		for (int i = 0; i < 40 && !FileUtils.readFileToString(css, StandardCharsets.UTF_8).contains("#333333"); i++) {
			Thread.sleep(250L);
		}
		FileUtils.write(site, siteXml, StandardCharsets.UTF_8);
		assertEquals(".dshop-um-mine h2 {\n  color: #333333;\n}", FileUtils.readFileToString(css, StandardCharsets.UTF_8).trim());
	}
}
