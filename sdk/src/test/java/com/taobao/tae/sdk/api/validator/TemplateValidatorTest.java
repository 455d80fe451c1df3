/*
 * Starts the whole SDK once, since validation uses its running services, then validates copies of
 * the example shop. The template helper writes extra files, applies one site.xml text replacement,
 * parses the site and regenerates the meta info, so each copy is validated with meta info that
 * matches its content. The errors helper turns the results into lines of error code key, space and
 * message; an empty string means no errors. Each copy gets its own directory name under htdocs, so
 * copies don't mix.
 */
package com.taobao.tae.sdk.api.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.SystemUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import com.taobao.commons.validator.ValidationResult;
import com.taobao.commons.validator.ValidationResults;
import com.taobao.tae.sdk.agent.AgentPreMain;
import com.taobao.tae.sdk.api.model.SiteTemplate;
import com.taobao.tae.sdk.api.resources.TemplateMetaInfoGenerator;
import com.taobao.tae.sdk.api.util.FileSystemUtil;
import com.taobao.tae.sdk.api.util.TemplateUtil;
import com.taobao.tae.sdk.platform.Main;
import com.taobao.tae.sdk.platform.SdkHomes;

/** The example template validates clean; templates that break a rule get coded errors. */
public class TemplateValidatorTest {

	private static File home;

	@BeforeClass
	public static void start() throws Exception {
		home = SdkHomes.newHome();
		System.setProperty("sdk.web.port", String.valueOf(SdkHomes.freePortPair()));
		System.setProperty("DCSDK_HOME", home.getPath());
		// the Caja service stand-in runs in the started SDK
		AgentPreMain.premain(null, null);
		Main.main(new String[] { new File(home, "conf/jetty.xml").getPath() });
	}

	/** A copy of the example template, changed by the edit, with its meta info made anew. */
	private static File template(String name, String edit, String... files) throws Exception {
		File template = new File(home, "htdocs/" + name);
		FileUtils.copyDirectory(new File("../home/htdocs/shop"), template);
		// Files come as name, content pairs; an odd last entry is skipped because the loop needs i
		// + 1 < length.
		for (int i = 0; i + 1 < files.length; i += 2) {
			FileUtils.write(new File(template, files[i]), files[i + 1], StandardCharsets.UTF_8);
		}
		if (edit != null) {
			File site = new File(template, "site.xml");
			// The edit is "old=>new", and every occurrence of old is replaced. Without "=>",
			// change[1] throws ArrayIndexOutOfBoundsException.
			String[] change = edit.split("=>");
			FileUtils.write(site, FileUtils.readFileToString(site, StandardCharsets.UTF_8).replace(change[0], change[1]), StandardCharsets.UTF_8);
		}
		SiteTemplate siteTemplate = TemplateUtil.parseSite(new File(template, "site.xml"));
		// The parsed template is given its directory before the meta info is generated from it.
		siteTemplate.setTemplateDirectory(template);
		// Written in the platform's file encoding.
		FileUtils.write(FileSystemUtil.templateMetaInfoFile(template.getAbsolutePath()),
				new TemplateMetaInfoGenerator(siteTemplate).generate(), SystemUtils.FILE_ENCODING);
		return template;
	}

	private static String errors(File template) {
		ValidationResults<String> results = TemplateValidator.INSTANCE.validate(template);
		StringBuilder errors = new StringBuilder();
		// Only error results are listed, one line each.
		for (ValidationResult<String> result : results.getAllErrorResults()) {
			errors.append(result.getException().getErrorCodeKey()).append(' ').append(result.getMessage()).append('\n');
		}
		return errors.toString();
	}

	@Test
	public void theExampleTemplateIsValid() throws Exception {
		// The copy goes to htdocs/shop, a name none of the variants below uses.
		File shipped = new File(home, "htdocs/shop");
		FileUtils.copyDirectory(new File("../home/htdocs/shop"), shipped);
		assertEquals("", errors(shipped));

		// a module theme kept in a folder of its own, as the template's themes are, is declared by that path
		String module = "modules/dshop-um-banner/";
		String descriptor = FileUtils.readFileToString(new File(shipped, module + "module.xml"), StandardCharsets.UTF_8).replace("</themes>",
				"<theme><name>red</name><css>assets/stylesheets/red/red.css</css><thumbnail>thumbnail.png</thumbnail></theme></themes>");
		// The edited module.xml and a red.css in its own red folder go into the copy.
		assertEquals("", errors(template("module-theme-folder", null, module + "module.xml", descriptor,
				module + "assets/stylesheets/red/red.css", ".dshop-um-banner h2 { color: #ff0000; }")));
	}

	@Test
	public void reportsTheRuleThatATemplateBreaks() throws Exception {
		assertEquals("TAE-SDK/1000/9 site.xml: version is required\n",
				errors(template("blank-version", "<version>1.0.0</version>=><version> </version>")));

		String theme = "<theme><name>t{0}</name><css>assets/stylesheets/themes/default.css</css>"
				+ "<thumbnail>assets/images/theme-default.png</thumbnail></theme>";
		// Each {0} becomes 1, 2 and 3 through String.replace. Added to the template's one theme,
		// that makes 4, one over the limit. startsWith leaves room for further errors.
		String themes = theme.replace("{0}", "1") + theme.replace("{0}", "2") + theme.replace("{0}", "3");
		assertTrue(errors(template("four-themes", "</themes>=>" + themes + "</themes>"))
				.startsWith("TAE-SDK/200/4 Template Example shop has 4 themes; at most 3 are allowed"));

		String script = "modules/dshop-um-banner/assets/javascripts/module.js";
		// The example applies to site 65, whose template type allows no JavaScript modules.
		assertEquals("TAE-SDK/1000/18 Template Example shop holds 1 JavaScript modules; templates of its type may hold none\n",
				errors(template("shop-script", null, script, "var a = 1;")));
		// Moving apply-sites to 64 allows scripts. The script is 11 + 2000 × 11 = 22011
		// characters, and 22011 / 1024 = 21.495 KB, over the 18 KB limit.
		assertEquals("TAE-SDK/130/27 Module dshop-um-banner: the JavaScript is 21.495 KB; at most 18 KB are allowed\n",
				errors(template("big-script", "<apply-sites>65=><apply-sites>64", script, "var a = 1;\n" + "// padding\n".repeat(2000))));
		// A syntax error gives code 130/29 instead.
		assertEquals("TAE-SDK/130/29 Module dshop-um-banner: the JavaScript could not be made safe\n",
				errors(template("bad-script", "<apply-sites>65=><apply-sites>64", script, "var a = ;")));
		// The same setup with valid JavaScript gives no errors, so site 64 allows scripts.
		assertEquals("", errors(template("brand-script", "<apply-sites>65=><apply-sites>64", script, "var a = 1;")));

		// The module's PHP is rendered on trial, with the empty and then the non-empty services
		String banner = "modules/dshop-um-banner/banner.php";
		// The rendered PHP goes through the module HTML filter; the message adds the module's
		// title, id and path.
		assertEquals("TAE-SDK/130/44 Module Banner (dshop-um-banner), /modules/dshop-um-banner/banner.php: Line 1: the tag iframe is not allowed\n", errors(template("script-module", null, banner,
				"<div class=\"module module-thirdparty dshop-um-banner\"><iframe src=\"http://localhost/\"></iframe><?php echo $_MODULE['title']; ?></div>")));
		String failing = errors(template("failing-module", null, banner,
				"<div class=\"module module-thirdparty dshop-um-banner\"><?php echo no_such_function(); ?></div>"));
		// Only the start and end are checked; the text between them is not.
		assertTrue(failing, failing.startsWith("TAE-SDK/140/4 ") && failing.endsWith("failed to render: 'no_such_function' is an unknown function.\n"));

		// Five entries from repeat plus one last entry make six modules in the main column of
		// grid-m0. Against the limit of 5, that is 1 too many.
		String sixModules = "{\"title\":\"Home\",\"layouts\":[{\"type\":\"grid-m0\",\"modules\":{\"main\":["
				+ "{\"moduleID\":\"dshop-um-banner\"},".repeat(5) + "{\"moduleID\":\"dshop-um-banner\"}]}}]}";
		assertEquals("TAE-SDK/9527/1 Page Home page, layout grid-m0: 6 modules, at most 5 are allowed (1 too many)\n",
				errors(template("full-page", null, "index.json", sixModules)));
	}
}
