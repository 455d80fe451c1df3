/* Stand-in for the outside library com.taobao.commons (not served by any registry): runs a program and copies what it prints. */
package com.taobao.commons.lang;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProcessExecutor {

	private final List<String> command = new ArrayList<String>();

	public ProcessExecutor(String program, String... arguments) {
		command.add(program);
		command.addAll(Arrays.asList(arguments));
	}

	/** Runs the program to its end; its output (and error output) goes to the stream. */
	public int execute(OutputStream outputStream) throws IOException {
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		try (InputStream in = process.getInputStream()) {
			in.transferTo(outputStream);
		}
		try {
			return process.waitFor();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException("Interrupted while running " + command, e);
		}
	}
}
