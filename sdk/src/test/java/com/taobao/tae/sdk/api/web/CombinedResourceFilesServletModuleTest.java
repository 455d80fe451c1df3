/*
 * Serves a temporary htdocs root through CombinedResourceFilesServletModule inside an embedded
 * Jetty on a free port. An anonymous servlet mapped to every path hands each request to the
 * module. A path with "??" and a comma list returns the named files' contents joined in request
 * order. The test checks repeated and reordered requests, a conditional 304, a new ETag after a
 * file change, and 404s for a path outside the root and for a missing file. The server stops in
 * finally.
 */
package com.taobao.tae.sdk.api.web;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.servlet.Context;
import org.mortbay.jetty.servlet.ServletHolder;

import com.taobao.tae.sdk.platform.SdkHomes;

/** A servlet that hands its requests to the module serves single and combined files of its root. */
public class CombinedResourceFilesServletModuleTest {

	@Test
	public void answersACombinationOfFilesAndNothingOutsideTheRoot() throws Exception {
		File parent = Files.createTempDirectory("resources").toFile();
		File root = new File(parent, "htdocs");
		FileUtils.write(new File(root, "css/a.css"), "a{}", StandardCharsets.UTF_8);
		FileUtils.write(new File(root, "css/b.css"), "b{}", StandardCharsets.UTF_8);
		// secret.txt sits one level above root, where ../../ from css would reach.
		FileUtils.write(new File(parent, "secret.txt"), "secret", StandardCharsets.UTF_8);
		final CombinedResourceFilesServletModule module = new CombinedResourceFilesServletModule(root.getPath());
		// Port 0 lets Jetty choose the port, which is read back after start.
		Server server = new Server(0);
		new Context(server, "/", Context.NO_SESSIONS).addServlet(new ServletHolder(new HttpServlet() {
			@Override
			protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
				try {
					module.service(request, response);
				} catch (javax.servlet.ServletException e) {
					// The service override may throw only IOException, so ServletException is
					// wrapped.
					throw new IOException(e);
				}
			}
		}), "/*");
		server.start();
		try {
			int port = server.getConnectors()[0].getLocalPort();
			assertEquals("200 a{}b{}", SdkHomes.get(port, null, "/css/??a.css,b.css"));
			// cached files, asked for again in any order, still all answer; a 304 only for a conditional request
			assertEquals("200 a{}b{}", SdkHomes.get(port, null, "/css/??a.css,b.css"));
			assertEquals("200 b{}a{}", SdkHomes.get(port, null, "/css/??b.css,a.css"));
			HttpURLConnection conditional = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/css/??a.css,b.css").openConnection();
			// If-Modified-Since is set to now, later than both files' times, so the answer is 304.
			conditional.setIfModifiedSince(System.currentTimeMillis());
			assertEquals(304, conditional.getResponseCode());
			assertEquals("200 b{}", SdkHomes.get(port, null, "/css/b.css"));
			// a change to a later file, already read on its own, gives the combination a new ETag
			String etag = conditional.getHeaderField("ETag");
			FileUtils.write(new File(root, "css/b.css"), "c{}", StandardCharsets.UTF_8);
			// Moves b.css's time 5 seconds ahead, so it differs from the time seen before.
			new File(root, "css/b.css").setLastModified(System.currentTimeMillis() + 5000L);
			// b.css is read on its own first, and the combination must still notice the change.
			assertEquals("200 c{}", SdkHomes.get(port, null, "/css/b.css"));
			HttpURLConnection stale = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/css/??a.css,b.css").openConnection();
			stale.setRequestProperty("If-None-Match", etag);
			// The old ETag no longer matches, so the full answer comes back.
			assertEquals(200, stale.getResponseCode());
			assertEquals("404", SdkHomes.get(port, null, "/css/??../../secret.txt"));
			// No c.css exists; the content "c{}" lives in b.css.
			assertEquals("404", SdkHomes.get(port, null, "/css/c.css"));
		} finally {
			server.stop();
		}
	}
}
