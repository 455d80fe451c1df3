/*
 * Parses JSON page files into Page objects with JacksonUtil and memoizes them per file in a model
 * cache from ResourceUtil. The File overload returns the cached model unless the entry is absent,
 * reported as modified, or holds no model. Otherwise it reads the file in the platform encoding,
 * parses it through the String overload, sets the file name and parent directory name on the page,
 * and caches the result. getJSONPagesSet gathers a directory's files through ValidatorUtil and
 * keeps only the JSON page files.
 */
package com.taobao.tae.sdk.api.util;

import com.google.common.collect.Maps;
import com.taobao.commons.io.file.resource.ResourceFile;
import com.taobao.commons.io.file.resource.ResourceFileModelCache;
import com.taobao.tae.sdk.api.json.Page;
import com.taobao.tae.sdk.api.validator.ValidatorUtil;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import javax.annotation.Nonnull;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.SystemUtils;

/**
 * 页面工具类
 */
public abstract class PageUtil {

	private static final ResourceFileModelCache<Page> pageCache = ResourceUtil
			.newResourceFileModelCache();

	@Nonnull
	public static Page parseJSONPage(File pageFile) throws NullPointerException, IllegalArgumentException {
		ResourceFile<Page> resourceFile = pageCache.getResourceFile(pageFile);
		Page page = null;
		if (resourceFile == null || resourceFile.isModified() || resourceFile.getModel() == null) {
			try {
				String pageFileContent = FileUtils.readFileToString(pageFile, SystemUtils.FILE_ENCODING);
				page = parseJSONPage(pageFileContent);
				// Name and template directory are set only on a fresh parse; a cached page keeps
				// the values it got when it was stored.
				page.setName(pageFile.getName());
				page.setTemplateDirectoryName(pageFile.getParentFile().getName());
				pageCache.put(pageFile, page);
			} catch (IOException e) {
				// A read failure is wrapped as IllegalArgumentException, matching the exceptions
				// this method declares.
				throw new IllegalArgumentException(e);
			}
		} else {
			page = resourceFile.getModel();
		}

		return page;
	}

	/**
	 * 
	 * 解析JSON的媒体页面
	 * 
	 * @param pageFileContent
	 *            media page页面内容
	 * @return JSON media page页面对象的引用
	 * @throws IllegalArgumentException
	 * @throws NullPointerException
	 *             JSON文件内容为空
	 */
	public static Page parseJSONPage(String pageFileContent) throws NullPointerException,
			IllegalArgumentException {
		Page page = JacksonUtil.parse(pageFileContent, Page.class);
		return page;
	}

	/**
	 * 
	 * 返回JSON媒体页面的文件集合
	 * 
	 * @param templateDirectoryAbsolutePath
	 *            页面文件目录的绝对路径
	 * @return JSON media page页面的文件集合
	 * @throws NullPointerException
	 *             页面元数据目录路径为null
	 */
	public static Set<File> getJSONPagesSet(String templateDirectoryAbsolutePath) throws NullPointerException {
		File templateDirectory = new File(templateDirectoryAbsolutePath);
		Set<File> allSubFilesSet = ValidatorUtil.getAllSubFilesSet(templateDirectory, Maps.newHashMap());
		Set<File> jsonFilesSet = ValidatorUtil.filterJsonPageFilesSet(allSubFilesSet);
		return jsonFilesSet;
	}
}
