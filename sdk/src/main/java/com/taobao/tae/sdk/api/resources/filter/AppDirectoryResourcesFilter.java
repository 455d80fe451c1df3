/*
 * Finds the files under an app or module root directory that match a resource set defined in the
 * shared sdk-resources.xml on the classpath. The directory type chooses one of two resource ids.
 * The id and the root directory go to a new DirectoryResourcesFilter, and the matching files come
 * back as a read-only set.
 */
package com.taobao.tae.sdk.api.resources.filter;

import com.taobao.commons.annotation.ReadOnly;
import com.taobao.commons.io.resources.filter.DirectoryResourcesFilter;
import com.taobao.commons.lang.ClassLoaderUtil;

import java.io.File;
import java.net.URL;
import java.util.Collections;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * web directory过滤类
 * 
 * 
 */
public class AppDirectoryResourcesFilter {

	/**
	 * Each constant carries a lowercase string value, which fromValue reads back when a constant
	 * is looked up by that value.
	 */
	public static enum DirectoryType {

		APP("app"), MODULE("module");

		private String value;

		private DirectoryType(String value) {
			this.value = value;
		}

		/**
		 * Compares the argument with each constant's value using equals and returns the first
		 * match. It returns null when nothing matches, including when the argument is null, so
		 * callers must check for null.
		 */
		public DirectoryType fromValue(String value) {
			for (DirectoryType directoryType : values()) {
				if (directoryType.value.equals(value)) {
					return directoryType;
				}
			}
			return null;
		}

		public String getValue() {
			return this.value;
		}
	}

	/**
	 * meta-inf resources.xml配置文件中过滤的目标文件的id
	 */
	public static final String FRONT_END_RESOURCE_ID = "app.frontend.resources";

	/**
	 * meta-inf resources.xml配置文件中过滤的目标文件的id
	 */
	public static final String BACK_END_RESOURCE_ID = "app.backend.resources";

	/**
	 * 配置文件所在路径
	 */
	public static final URL RESOURCES_XML_CONFIG_FILE_URL = ClassLoaderUtil.getResource("META-INF/config/sdk-resources.xml");

	/**
	 * 过滤相应类型目录下的文件
	 * 
	 * @param rootDirectory
	 *            目标检索的根目录
	 * @param type
	 *            目标检索目录类型：app、module
	 */
	@Nonnull
	@ReadOnly
	public Set<File> filter(File rootDirectory, DirectoryType type) {
		Set<File> resourceFilesSet = Collections.emptySet();

		// Any failure while loading the configuration or filtering is rethrown as an unchecked
		// IllegalStateException that wraps the cause, so callers see no checked exception.
		try {
			// A new filter is built from the configuration URL on every call, so no filter state
			// is kept between calls.
			DirectoryResourcesFilter resourcesFilter = new DirectoryResourcesFilter(RESOURCES_XML_CONFIG_FILE_URL);
			// 根据是前台资源目录还是后台目录得到对应的id
			String resourceId = DirectoryType.MODULE.equals(type) ? FRONT_END_RESOURCE_ID : BACK_END_RESOURCE_ID;
			// The resource id is chosen just above: only MODULE selects the front-end id, so APP
			// and a null type both use the back-end id.
			resourceFilesSet = resourcesFilter.filter(resourceId, rootDirectory);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}

		// The caller gets an unmodifiable view, so add or remove on the returned set throws
		// UnsupportedOperationException.
		return Collections.unmodifiableSet(resourceFilesSet);
	}

}
