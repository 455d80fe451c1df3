/*
 * Copies the demo app from ../home, relative to the working directory, next to a new app "shopapp"
 * whose app.yml gives an index, a description and a bizType. It then starts the SDK and drives the
 * app model, render and content managers from PHP pages of shopapp. service.php adds a service
 * "hello" to both apps and lists them, and delete.php removes it again within the same test.
 * render.php syncs layout components before rendering, and content.php inserts a content row with
 * the JDBC template and reads it back.
 */
package com.taobao.tae.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import com.taobao.tae.sdk.platform.SdkHomes;

/** The app model, app render and content managers, called from PHP pages of a running app. */
public class AppModelTest {

	private static File home;
	private static int port;

	@BeforeClass
	public static void start() throws Exception {
		home = SdkHomes.newHome();
		FileUtils.copyDirectory(new File("../home/apps/demo"), new File(home, "apps/demo"));
		File app = new File(home, "apps/shopapp");
		FileUtils.write(new File(app, "app.yml"), "index: \"index.php\"\ndescription: \"A shop app\"\nbizType: \"1\"\n", StandardCharsets.UTF_8);
		// The handler is given as '/hello'; the test expects it stored as "/services/hello.php"
		// with that file made in each app.
		FileUtils.write(new File(app, "service.php"), "<?php\n"
				+ "import com.taobao.tae.config.domain.ServiceItem;\n"
				+ "$s = new ServiceItem(); $s->setServiceName('hello'); $s->setHandler('/hello');\n"
				+ "$appModelManager->saveOrUpdateService('shopapp', $s);\n"
				+ "$appModelManager->saveOrUpdateService('demo', $s);\n"
				+ "foreach ($appModelManager->getAppsList() as $a) echo $a->getName(), ': ', $a->getDescription(), ';';\n", StandardCharsets.UTF_8);
		// Prints the name of the removed service item.
		FileUtils.write(new File(app, "delete.php"), "<?php\n"
				+ "echo $appModelManager->deleteServiceItem('shopapp', 'hello')->getServiceName();\n", StandardCharsets.UTF_8);
		// the settings refresh syncs the apps' layout components from the site administration
		FileUtils.write(new File(app, "render.php"), "<?php\n"
				+ "import com.taobao.tae.sdk.model.Module;\n"
				+ "import com.taobao.tae.sdk.api.util.ComponentSynchronizator;\n"
				+ "import java.util.HashMap;\n"
				+ "ComponentSynchronizator::INSTANCE->synchronize();\n"
				+ "$m = new Module(); $m->setModuleID('app-box');\n"
				+ "$context = new HashMap(); $context->put('module', $m); $context->put('content', 'Hi');\n"
				+ "echo $appRenderManager->render('shopapp', $context);\n", StandardCharsets.UTF_8);
		// Row 7 exists after the insert; queryById(8) finds none, and its placeholder is expected
		// to give id 0.
		FileUtils.write(new File(app, "content.php"), "<?php\n"
				+ "$jdbcTemplate->update(\"INSERT INTO SDK_CONTENTS (ID, USER_ID, CLASS_ID, SITE_CATEGORY_ID, TYPE, CONTENT_ID, TITLE, PIC_URL)"
				+ " VALUES (7, 1, 3, 0, 1, 70, 'Spring sale', 'http://localhost/sale.png')\");\n"
				+ "echo $contentManager->queryById(7)->getTitle(), '|', $contentManager->queryById(8)->getId();\n", StandardCharsets.UTF_8);
		port = SdkHomes.start(home);
	}

	@Test
	public void addsAServiceToTheAppsConfigurationAndListsTheApps() throws Exception {
		String answer = SdkHomes.get(port, "shopapp.localhost", "/service.php");
		assertTrue(answer, answer.contains("shopapp: A shop app;") && answer.contains("demo: Shows the request values"));
		assertTrue(new File(home, "apps/demo/services/hello.php").isFile());
		String yaml = FileUtils.readFileToString(new File(home, "apps/shopapp/app.yml"), StandardCharsets.UTF_8);
		assertTrue(yaml, yaml.contains("  - serviceName: \"hello\"\n    handler: \"/services/hello.php\""));
		assertTrue(new File(home, "apps/shopapp/services/hello.php").isFile());
		// The backup is checked by path under app_backup/shopapp.
		assertTrue(new File(home, "app_backup/shopapp/shopapp/app.yml").isDirectory());

		// a deleted service leaves the app's configuration file
		assertEquals("200 hello", SdkHomes.get(port, "shopapp.localhost", "/delete.php"));
		yaml = FileUtils.readFileToString(new File(home, "apps/shopapp/app.yml"), StandardCharsets.UTF_8);
		assertFalse(yaml, yaml.contains("hello"));
	}

	@Test
	public void rendersAnAppModuleInTheLayoutComponentOfItsBizType() throws Exception {
		// Trimmed, since the render may surround the module with whitespace.
		assertEquals("200 <div class=\"J_TModule tae-app-module\" data-module-id=\"app-box\">Hi</div>",
				SdkHomes.get(port, "shopapp.localhost", "/render.php").trim());
	}

	@Test
	public void givesTheShopOwnersContentOrThePlaceholder() throws Exception {
		assertEquals("200 Spring sale|0", SdkHomes.get(port, "shopapp.localhost", "/content.php"));
	}
}
