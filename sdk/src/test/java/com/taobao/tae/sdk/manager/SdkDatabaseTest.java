/*
 * Writes an app "data" whose index.php may first import a zip named in the query, then prints the
 * users, the shops of user 1, item 101, the items found for "shirt", the category tree and the
 * shop URL. importZip builds the zip of CSV files in the system temp folder, passes only its file
 * name, and checks that the import removed it. Both tests share one database, so each asserts only
 * its own part of the answer: the text before "item" or the text from "item" on.
 */
package com.taobao.tae.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import com.taobao.tae.sdk.platform.SdkHomes;

/**
 * The console facade imports a zip of CSV files into the SDK database, and the
 * open-service managers answer a PHP page of a running app from its rows.
 */
public class SdkDatabaseTest {

	private static int port;

	@BeforeClass
	public static void start() throws Exception {
		File home = SdkHomes.newHome();
		File app = new File(home, "apps/data");
		FileUtils.write(new File(app, "app.yml"), "", StandardCharsets.UTF_8);
		FileUtils.write(new File(app, "index.php"), "<?php\n"
				+ "if (isset($_GET['zip'])) $webConsoleFacade->importDataToSdkDB($_GET['zip']);\n"
				+ "foreach ($webConsoleFacade->queryAllUsers() as $u) echo 'user ', $u->getNick(), ' ';\n"
				+ "foreach ($webConsoleFacade->queryShopsByUser(1) as $s) echo 'shop ', $s->getTitle(), ' ';\n"
				+ "echo 'item ', $itemManager->queryById(101)->getTitle(), ' ';\n"
				+ "foreach ($itemManager->queryByKeyword('shirt', null, 10) as $i) echo 'found ', $i->getId(), ' ';\n"
				+ "foreach ($categoryManager->getAllCategoriesList(null) as $c) {\n"
				+ "  echo 'category ', $c->getName(); foreach ($c->getChildren() as $k) echo '>', $k->getName(); echo ' ';\n"
				+ "}\n"
				+ "echo 'shop url ', $uriManager->getShopUrl();\n", StandardCharsets.UTF_8);
		port = SdkHomes.start(home);
	}

	private static String page(String query) throws Exception {
		return SdkHomes.get(port, "data.localhost", "/index.php" + query);
	}

	private static String importZip(String... namesAndRows) throws Exception {
		File zip = File.createTempFile("sdk-data", ".zip", new File(System.getProperty("java.io.tmpdir")));
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// Takes names and contents in pairs; a last name with no contents is skipped by the i
			// + 1 bound.
			for (int i = 0; i + 1 < namesAndRows.length; i += 2) {
				out.putNextEntry(new ZipEntry(namesAndRows[i]));
				out.write(namesAndRows[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
		// Only the file name is sent, not its folder.
		String answer = page("?zip=" + zip.getName());
		assertFalse("the zip is removed once imported", zip.exists());
		return answer;
	}

	@Test
	public void theFacadeListsTheImportedUsersAndTheShops() throws Exception {
		// One user row, "buyer", is added after the existing demo_nick.
		String answer = importZip("users.csv", "2,buyer,China,Zhejiang,Hangzhou,2024-02-01,5,100%\n");

		assertEquals("200 user demo_nick user buyer shop Demo shop ", answer.substring(0, answer.indexOf("item")));
	}

	@Test
	public void theManagersAnswerFromTheImportedRows() throws Exception {
		// Category 11, Shirts, has parent 10, Tops, while 12, Shoes, is a root; item 101 is in
		// category 11.
		String answer = importZip("shop_categories.csv", "10,0,1,Tops,\n11,10,1,Shirts,\n12,0,1,Shoes,\n",
				"items.csv", "101,Blue shirt,1,99.5,http://img/a.jpg,3,4,5,11,50010\n102,Red shoes,1,120,http://img/b.jpg,1,2,0,12,50011\n");

		// The shop URL carries the SDK's own port.
		assertEquals("item Blue shirt found 101 category Shoes category Tops>Shirts shop url http://127.0.0.1:" + port,
				answer.substring(answer.indexOf("item")));
	}
}
