/* Stand-in for the outside library com.taobao.commons (not served by any registry): finds the files of a folder that a filter accepts. */
package com.taobao.commons.util.scanner;

import java.io.File;
import java.io.FileFilter;
import java.util.LinkedHashSet;
import java.util.Set;

public final class FileScanner {

	private static final FileScanner singleton = new FileScanner();

	public static FileScanner getSingleton() {
		return singleton;
	}

	/** The accepted entries of the folder, and with recursive those of every folder below it. */
	public Set<File> scan(File directory, FileFilter filter, boolean recursive) {
		Set<File> found = new LinkedHashSet<File>();
		scan(directory, filter, recursive, found);
		return found;
	}

	private void scan(File directory, FileFilter filter, boolean recursive, Set<File> found) {
		File[] children = directory.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (filter.accept(child)) {
				found.add(child);
			}
			if (recursive && child.isDirectory()) {
				scan(child, filter, recursive, found);
			}
		}
	}
}
