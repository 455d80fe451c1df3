/*
 * Starts the SDK in this JVM, then filters an app page whose script tag names js/app.js, which
 * puts that file under watch. It checks the cajoled output that appears beside the script:
 * app_ed.js for valid source, and app.js.error.log holding the error after the source is broken.
 * Each result is awaited by polling the file system.
 */
package com.taobao.tae.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import com.taobao.tae.sdk.agent.AgentPreMain;
import com.taobao.tae.sdk.api.filter.SdkTBMLFilters;
import com.taobao.tae.sdk.app.util.ScriptSrcAttributeCallback;
import com.taobao.tae.sdk.platform.Main;
import com.taobao.tae.sdk.platform.SdkHomes;

/** A script that an app page names is watched, and each change is cajoled by the caja service beside it. */
public class JavascriptCajolingTest {

	@Test
	public void writesTheCajoledScriptOrItsErrorLog() throws Exception {
		File home = SdkHomes.newHome();
		System.setProperty("sdk.web.port", String.valueOf(SdkHomes.freePortPair()));
		System.setProperty("DCSDK_HOME", home.getPath());
		AgentPreMain.premain(null, null);
		Main.main(new String[] { new File(home, "conf/jetty.xml").getPath() });
		File app = new File(home, "apps/js");
		File script = new File(app, "js/app.js");
		FileUtils.write(script, "var shown = 1;", StandardCharsets.UTF_8);

		Map<String, Object> context = new HashMap<String, Object>();
		context.put(ScriptSrcAttributeCallback.APP_DIRECTORY_FILE_CONTEXT_NAME, app);
		// The context gives the app directory that the relative src "js/app.js" is resolved
		// against.
		SdkTBMLFilters.filterAppPageContent(null, "<script src=\"js/app.js\"></script>", context, null);

		File cajoled = new File(app, "js/app_ed.js");
		waitFor(cajoled);
		assertTrue(FileUtils.readFileToString(cajoled, StandardCharsets.UTF_8).contains("var shown = 1;"));

		// Rewriting the watched script with invalid source triggers another cajoling, this time
		// producing the error log.
		FileUtils.write(script, "var broken = ;", StandardCharsets.UTF_8);
		File errorLog = new File(app, "js/app.js.error.log");
		waitFor(errorLog);
		assertEquals("line 1: syntax error", FileUtils.readFileToString(errorLog, StandardCharsets.UTF_8));
	}

	private static void waitFor(File file) throws InterruptedException {
		// Polls up to 40 times, 250 ms apart (10 s), and returns without error on timeout, so the
		// file read that follows is what fails.
		for (int i = 0; i < 40 && !file.exists(); i++) {
			Thread.sleep(250L);
		}
	}
}
