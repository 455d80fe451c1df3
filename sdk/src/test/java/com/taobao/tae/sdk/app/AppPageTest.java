package com.taobao.tae.sdk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.taobao.tae.sdk.platform.SdkHomes;

/** An app's PHP pages, its app.xml roles and its database, from the start. */
public class AppPageTest {

	/**
	 * No database is named in the path, so the same connection can both create and drop the app's
	 * database.
	 */
	private static final String MYSQL = "jdbc:mysql://127.0.0.1:3306/?user=root&password=&useSSL=false";
	/**
	 * The name changes between runs, for example a remainder of 123456 gives "pages2n9c"; a
	 * remainder below 1000000 takes at most four base-36 digits.
	 */
	private static final String APP = "pages" + Long.toString(System.nanoTime() % 1000000L, 36);
	private static File home;
	private static int port;

	@BeforeClass
	public static void start() throws Exception {
		// The database must exist before the SDK starts, because the app's DDL and DML scripts run
		// against it.
		try (Connection connection = DriverManager.getConnection(MYSQL)) {
			connection.createStatement().execute("CREATE DATABASE " + APP);
		}
		home = SdkHomes.newHome();
		File app = new File(home, "apps/" + APP);
		write(app, "app.yml", "");
		write(app, "app.xml", "<app><id>1</id><name>Pages</name><version>1</version><author nick='dev_1'>Dev</author>"
				+ "<security-constraint><auth-constraint><url-pattern>/shop/</url-pattern><role-name>member</role-name>"
				+ "</auth-constraint><auth-constraint><url-pattern>/tools/*.php</url-pattern><role-name>developer</role-name>"
				+ "</auth-constraint></security-constraint></app>");
		// Joins, with '|', GET a, POST b, cookie c, REQUEST a, the method, the app's name,
		// "name:contents" of an upload f, and whether a shop customer is set.
		write(app, "echo.php", "<?php echo $_GET['a'] . '|' . $_POST['b'] . '|' . $_COOKIE['c'] . '|' . $_REQUEST['a'] . '|'"
				+ " . $_SERVER['REQUEST_METHOD'] . '|' . $_taeApp->getName() . '|' . (isset($_FILES['f']) ? $_FILES['f']['name']"
				+ " . ':' . file_get_contents($_FILES['f']['tmp_name']) : '') . '|' . (isset($_shopcustomer) ? 'customer' : 'none');");
		write(app, "shop/who.php", "<?php echo $_shopcustomer->getNick();");
		write(app, "tools/who.php", "<?php echo $_developer->getNick() . (isset($_shopcustomer) ? ' and a customer' : '');");
		// The DDL makes the table and the DML seeds one row, so the first page answer is
		// "seeded;".
		write(app, "db/scripts/DDL/notes.sql", "CREATE TABLE notes (id INT AUTO_INCREMENT PRIMARY KEY, text VARCHAR(32));");
		write(app, "db/scripts/DML/notes.sql", "INSERT INTO notes (text) VALUES ('seeded');");
		// The insert binds the text as a parameter, so a quote in the value is stored as is; rows
		// are listed in id order.
		write(app, "notes.php", "<?php $db = mysql_connect(); if (isset($_GET['add'])) { $m = new mysqli(); $text = $_GET['add'];"
				+ " $insert = $m->prepare('INSERT INTO notes (text) VALUES (?)'); $insert->bind_param('s', $text); $insert->execute(); }"
				+ " $rows = mysql_query('SELECT text FROM notes"
				+ " ORDER BY id', $db); while ($row = mysql_fetch_assoc($rows)) { echo $row['text'] . ';'; }");
		// This folder's host is APP + "derby.localhost", a separate app beside the first.
		File derby = new File(home, "apps/" + APP + "derby");
		write(derby, "app.yml", "");
		write(derby, "db/conf/db.properties", "db.type=NoSuchDatabase\n");
		write(derby, "db/scripts/DDL/t.sql", "CREATE TABLE t (id INT)");
		write(derby, "page.php", "<?php echo 'page';");
		// Started only after every file is written; tests use this port.
		port = SdkHomes.start(home);
	}

	@AfterClass
	public static void dropDatabase() throws Exception {
		try (Connection connection = DriverManager.getConnection(MYSQL)) {
			connection.createStatement().execute("DROP DATABASE IF EXISTS " + APP);
		}
	}

	private static void write(File app, String name, String content) throws Exception {
		FileUtils.write(new File(app, name), content, StandardCharsets.UTF_8);
	}

	private static String get(String path) throws Exception {
		return SdkHomes.get(port, APP + ".localhost", path);
	}

	@Test
	public void rendersPagesWithTheRequestValues() throws Exception {
		// Only a=1 is sent, so the POST, cookie and file slots stay empty, while REQUEST repeats a
		// and the name comes from app.xml.
		assertEquals("200 1|||1|GET|Pages||none", get("/echo.php?a=1"));
		// Sends cookie c=3 and form body b=2; REQUEST a is still x from the query string.
		assertEquals("200 x|2|3|x|POST|Pages||none", SdkHomes.request(port, APP + ".localhost", "/echo.php?a=x", "c=3",
				"application/x-www-form-urlencoded", "b=2".getBytes(StandardCharsets.UTF_8)));
		String multipart = "--B\r\nContent-Disposition: form-data; name=\"b\"\r\n\r\nform\r\n--B\r\nContent-Disposition: form-data;"
				+ " name=\"f\"; filename=\"up.txt\"\r\nContent-Type: text/plain\r\n\r\nuploaded\r\n--B--\r\n";
		assertEquals("200 q|form||q|POST|Pages|up.txt:uploaded|none", SdkHomes.request(port, APP + ".localhost", "/echo.php?a=q",
				null, "multipart/form-data; boundary=B", multipart.getBytes(StandardCharsets.UTF_8)));
		// a file field left empty keeps the form's other fields
		String noFile = "--B\r\nContent-Disposition: form-data; name=\"b\"\r\n\r\nform\r\n--B\r\nContent-Disposition: form-data;"
				+ " name=\"g\"; filename=\"\"\r\nContent-Type: application/octet-stream\r\n\r\n\r\n--B--\r\n";
		assertEquals("200 q|form||q|POST|Pages||none", SdkHomes.request(port, APP + ".localhost", "/echo.php?a=q",
				null, "multipart/form-data; boundary=B", noFile.getBytes(StandardCharsets.UTF_8)));
		assertEquals("404", get("/missing.php"));
	}

	@Test
	public void givesEachUrlPatternItsRoleUser() throws Exception {
		assertEquals("200 member_1", get("/shop/who.php"));
		assertEquals("200 dev_1", get("/tools/who.php"));
	}

	@Test
	public void runsTheScriptsOnceAndPagesReadAndWriteTheDatabase() throws Exception {
		// Runs before the add in this test, so the table holds only the seeded row.
		assertEquals("200 seeded;", get("/notes.php"));
		// %27 decodes to a quote; the new row follows the seeded one.
		assertEquals("200 seeded;it's;", get("/notes.php?add=it%27s"));
		assertTrue(new File(home, "apps/" + APP + "/db/db_init.status").isFile());
		assertTrue(new File(home, "apps/" + APP + "/db/conf/db.properties").isFile());
		// A MySQL app gets no embedded database folder.
		assertFalse(new File(home, "apps/" + APP + "/db/sdk_db").exists());
	}

	@Test
	public void usesAnEmbeddedDatabaseWhenDbPropertiesNameNoKnownType() throws Exception {
		// without app.xml the page still renders, with no role users
		assertEquals("200 page", SdkHomes.get(port, APP + "derby.localhost", "/page.php"));
		// The embedded database sits under db/sdk_db, in a folder named after the app.
		assertTrue(new File(home, "apps/" + APP + "derby/db/sdk_db/" + APP + "derby").isDirectory());
		assertTrue(new File(home, "apps/" + APP + "derby/db/db_init.status").isFile());
	}
}
