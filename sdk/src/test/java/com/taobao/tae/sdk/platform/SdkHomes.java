package com.taobao.tae.sdk.platform;

import com.taobao.tae.sdk.agent.AgentPreMain;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/** Test homes made from the repository's home/conf, free ports and plain HTTP requests. */
public final class SdkHomes {

	static {
		// Lets the requests name the virtual host of an app.
		System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
	}

	private SdkHomes() {
	}

	public static File newHome() throws IOException {
		File home = Files.createTempDirectory("sdk-home").toFile();
		FileUtils.copyDirectory(new File("../home/conf"), new File(home, "conf"));
		FileUtils.copyDirectory(new File("../home/console"), new File(home, "console"));
		// the SDK database's table scripts and seed CSV files
		FileUtils.copyDirectory(new File("../home/db"), new File(home, "db"),
				file -> file.isDirectory() || file.getName().endsWith(".sql") || file.getName().endsWith(".csv"));
		new File(home, "apps").mkdirs();
		return home;
	}

	public static void addApp(File home, String name, boolean withAppYml) throws IOException {
		File app = new File(home, "apps/" + name);
		FileUtils.write(new File(app, name + ".html"), "<p>" + name + " page</p>", StandardCharsets.UTF_8);
		if (withAppYml) {
			FileUtils.write(new File(app, "app.yml"), "", StandardCharsets.UTF_8);
		}
	}

	/** A port p with p and p + 1 both free. */
	public static int freePortPair() throws IOException {
		for (int i = 0; i < 20; i++) {
			int port;
			try (ServerSocket socket = new ServerSocket(0)) {
				port = socket.getLocalPort();
			}
			try (ServerSocket next = new ServerSocket(port + 1)) {
				return port;
			} catch (IOException busy) {
				// try another
			}
		}
		throw new IOException("no free port pair");
	}

	/** Starts the SDK on the home as the start command does (agent, then Main), on a free port that it returns. */
	public static int start(File home) throws Exception {
		int port = freePortPair();
		System.setProperty("sdk.web.port", String.valueOf(port));
		System.setProperty("DCSDK_HOME", home.getPath());
		AgentPreMain.premain(null, null);
		Main.main(new String[] { new File(home, "conf/jetty.xml").getPath() });
		return port;
	}

	/**
	 * Requests a page of the app, whose Spring context then syncs the templates of htdocs on a thread
	 * of its own, and waits for that sync.
	 */
	public static void awaitTemplateSync(int port, String host) throws Exception {
		get(port, host, "/none.php");
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if ("SDK Templates Initial Thread".equals(thread.getName())) {
				thread.join();
			}
		}
	}

	/** The status code, and the body (in its charset, else GBK) after a space when the request succeeds. */
	public static String get(int port, String host, String path) throws IOException {
		return request(port, host, path, null, null, null);
	}

	/**
	 * Like get; a body is POSTed with its content type (null: a GET), and a cookie may be sent.
	 */
	public static String request(int port, String host, String path, String cookie, String contentType, byte[] body)
			throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		if (host != null) {
			connection.setRequestProperty("Host", host);
		}
		if (cookie != null) {
			connection.setRequestProperty("Cookie", cookie);
		}
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType);
			connection.getOutputStream().write(body);
		}
		int code = connection.getResponseCode();
		if (code != 200) {
			return String.valueOf(code);
		}
		String type = String.valueOf(connection.getContentType());
		return code + " " + IOUtils.toString(connection.getInputStream(), type.contains("charset=") ? type.substring(type.indexOf("charset=") + 8) : "GBK");
	}
}
