/*
 * Accepts only regular files whose names end with one of the image extensions from Configs. The
 * shared INSTANCE builds an AndFileFilter of a file-only filter and a suffix filter once, and
 * every accept, equals, hashCode and toString call is forwarded to it.
 */
package com.taobao.tae.sdk.api.util;

import com.taobao.tae.sdk.api.config.Configs;

import java.io.File;
import java.util.Set;

import org.apache.commons.io.filefilter.AndFileFilter;
import org.apache.commons.io.filefilter.FileFileFilter;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.SuffixFileFilter;

/**
 * 图像文件过滤器。按配置中支持的图像文件扩展名过滤文件。
 * 
 * 
 */
public class ImageFileFilter implements IOFileFilter {

	/**
	 * 序列化ID
	 */
	private static final long serialVersionUID = -659533868201391124L;

	/**
	 * Built when the class loads, so the extension set is read from Configs only once.
	 */
	public static final ImageFileFilter INSTANCE = new ImageFileFilter();

	/**
	 * 代理的文件过滤器
	 */
	private final AndFileFilter delegate = new AndFileFilter();

	/**
	 * 构造方法
	 */
	private ImageFileFilter() {

		// Directories are rejected before any suffix is tested.
		delegate.addFileFilter(FileFileFilter.FILE);

		Set<String> supportedImageFileExtensionNamesSet = Configs
				.getSupportedImageFileExtensionNamesSet();

		// Both filters must pass: "a.png" is accepted when ".png" is in the configured set, and a
		// directory named "x.png" is not.
		delegate.addFileFilter(new SuffixFileFilter(
				supportedImageFileExtensionNamesSet
						.toArray(new String[supportedImageFileExtensionNamesSet
								.size()])));
	}

	@Override
	public int hashCode() {
		return delegate.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// Equality is decided by the wrapped delegate filters.
		return obj instanceof ImageFileFilter
				&& delegate.equals(((ImageFileFilter) obj).delegate);
	}

	public boolean accept(File file) {
		return delegate.accept(file);
	}

	public boolean accept(File file, String name) {
		return delegate.accept(file, name);
	}

	@Override
	public String toString() {
		return delegate.toString();
	}

}
