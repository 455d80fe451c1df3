/*
 * Accepts only directories that directly contain an entry named app.yml, shared through the single
 * instance returned by getSingleton.
 */
package com.taobao.tae.sdk.util;

import java.io.File;
import java.io.FileFilter;

import org.apache.commons.io.filefilter.NameFileFilter;

/**
 * 文件夹过滤文件.
 */
public class AppDirectoryFileFilter implements FileFilter {
	private static final FileFilter filterFilter = new NameFileFilter("app.yml");

	private static final AppDirectoryFileFilter SINGLTON = new AppDirectoryFileFilter();

	private AppDirectoryFileFilter() {

	}

	public static AppDirectoryFileFilter getSingleton() {
		return SINGLTON;
	}

	@Override
	public boolean accept(File file) {
		if (!file.isDirectory()) {
			return false;
		}

		// Lists only direct children named app.yml, with no deeper search; listFiles returns null
		// on an I/O error, and that counts as a rejection.
		File[] files = file.listFiles(filterFilter);

		if (files == null || files.length < 1) {
			return false;
		}
		return true;
	}

}
