/*
 * Runs the runtime-info command with standard output captured, and checks that it prints its
 * header and the system properties sorted by name, with java.version before sdk.test.a.
 */
package com.taobao.tae.sdk.platform;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import com.taobao.tae.sdk.platform.util.LogFileSVNCommitter;

/** The runtime-info command. */
public class RuntimeInfoTest {

	@Test
	public void printsTheSystemPropertiesSorted() throws Exception {
		System.setProperty("sdk.test.a", "1");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			LogFileSVNCommitter.main(new String[0]);
		} finally {
			// Restores the real System.out even if main throws, so that later output is not lost.
			System.setOut(out);
		}
		String text = printed.toString("UTF-8");
		assertTrue(text.startsWith("SDK runtime information"));
		assertTrue(text.contains("sdk.test.a=1"));
		assertTrue(text.indexOf("java.version=") < text.indexOf("sdk.test.a=1"));
	}
}
