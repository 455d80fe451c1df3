/*
 * A file filter that accepts a file only when it equals one of a fixed group of target files. The
 * handlers in this package build it from the paths they compute.
 */
package com.taobao.tae.sdk.api.resources.filter;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.apache.commons.io.filefilter.AbstractFileFilter;

/**
 * 判断file是否为目标文件的过滤器
 * 
 * 如果当前文件路径和目标文件路径相同，将返回true；否则，将返回false
 * 
 *  
 */
public class SameFileFilter extends AbstractFileFilter {

	/**
	 * 目标文件集合
	 */
	private final Collection<File> files;

	public SameFileFilter(File file) {
		this(Arrays.asList(file));
	}

	/**
	 * A null collection becomes an empty list, so the filter then accepts nothing. A non-null
	 * collection is kept by reference, so later changes to it change what is accepted.
	 */
	public SameFileFilter(Collection<File> files) {
		if (files == null) {
			this.files = Collections.emptyList();
		} else {
			this.files = files;
		}
	}

	@Override
	public boolean accept(File file) {
		for (File targetFile : this.files) {
			// File.equals compares abstract pathnames, not canonical paths, so "a/../b" and "b" do
			// not match. The scan is linear in the number of targets.
			if (targetFile.equals(file)) {
				return true;
			}
		}
		return false;
	}

}
