/*
 * Provides static helpers for page resources. One is a factory that returns a
 * DefaultResourceFileModelCache in SDK mode and a ThreadLocalResourceFileModelCache otherwise. The
 * other rewrites relative image references in page text as root-relative paths.
 * resolveImageRalativePath splits the content into lines and asks findImageRelativePath for the
 * segment between a configured image URL prefix and the end of "assets/images". It then replaces
 * that segment with the result of normalizeURL, which resolves it against the base file and strips
 * the root directory's canonical path.
 */
package com.taobao.tae.sdk.api.util;

import com.taobao.commons.io.file.resource.DefaultResourceFileModelCache;
import com.taobao.commons.io.file.resource.ResourceFileModelCache;
import com.taobao.commons.io.file.resource.ThreadLocalResourceFileModelCache;
import com.taobao.commons.lang.URLUtil;
import com.taobao.tae.sdk.api.config.Configs;

import java.io.File;
import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;

/**
 * 
 * 资源工具类
 */
public class ResourceUtil {

	private static final String imagePathSubffix = "assets/images";

	@Nonnull
	public static <M> ResourceFileModelCache<M> newResourceFileModelCache() {
		return (Configs.isSdkMode() ? DefaultResourceFileModelCache.newInstance() : ThreadLocalResourceFileModelCache.newInstance());
	}

	public static String resolveImageRalativePath(String pageContent, File rootDirectory, File baseFile)
			throws IOException {
		if (StringUtils.isBlank(pageContent)) {
			return pageContent;
		}

		// StringUtils.split treats the separator as a set of characters and drops empty tokens, so
		// blank lines vanish; every kept line gets a separator appended, so the result always ends
		// with one.
		String[] lines = StringUtils.split(pageContent, SystemUtils.LINE_SEPARATOR);
		StringBuilder resolvedPageContentBuilder = new StringBuilder();
		for (String lineContent : lines) {
			String imageRelativePath = findImageRelativePath(lineContent);
			if (StringUtils.isNotBlank(imageRelativePath)) {
				String imagePath = normalizeURL(imageRelativePath, rootDirectory, baseFile);
				resolvedPageContentBuilder.append(StringUtils.replace(lineContent, imageRelativePath, imagePath));
			} else {
				resolvedPageContentBuilder.append(lineContent);
			}
			resolvedPageContentBuilder.append(SystemUtils.LINE_SEPARATOR);
		}
		return resolvedPageContentBuilder.toString();
	}

	/**
	 * 
	 * 查找图片相对路径
	 * 
	 * @param lineContent
	 *            文件行内容
	 * @return 图片相对路径
	 */
	@Nullable
	protected static String findImageRelativePath(String lineContent) {
		if (StringUtils.isBlank(lineContent)) {
			return null;
		}

		String line = lineContent.trim();
		int subffixSize = imagePathSubffix.length();
		// indexOf gives -1 when the marker is absent, so endIndex drops below the marker length
		// exactly in that case; otherwise it points just past "assets/images".
		int endIndex = line.indexOf(imagePathSubffix) + subffixSize;
		if (endIndex < subffixSize) {
			return null;
		}
		int beginIndex = -1;
		// The first configured prefix found in the line wins, and beginIndex points just after it:
		// a three-character prefix at position 5 gives 8.
		for (String urlPrefix : Configs.getImageURLPrefixList()) {
			int prefixSize = urlPrefix.length();
			beginIndex = line.indexOf(urlPrefix) + prefixSize;
			if (beginIndex < prefixSize) {
				beginIndex = -1; // 如果未找到则继续寻找
			} else {
				break;
			}
		}

		if (beginIndex < 0) {
			return null; // 如果未找到则返回
		}

		// If the prefix comes after the marker, substring returns an empty string, which the
		// caller treats as blank, leaving the line unchanged.
		String imageRelativePath = StringUtils.substring(line, beginIndex, endIndex);
		return imageRelativePath == null ? null : imageRelativePath.trim();
	}

	/**
	 * 
	 * 规范化资源文件路径
	 * 
	 * @param resourceFileRelativePath
	 *            资源文件相对路径
	 * @param rootDirectory
	 *            页面文件所在根目录
	 * @param baseFile
	 *            基准文件
	 * @return 规范化资源文件路径引用，null为非模板的资源
	 * @throws IOException
	 */
	public static String normalizeURL(String resourceFileRelativePath, File rootDirectory, File baseFile)
			throws IOException {
		if (resourceFileRelativePath.startsWith("/")) {
			return resourceFileRelativePath;
		}
		String normalizedPath = resourceFileRelativePath;
		if (!baseFile.exists()) {
			return null;
		} else {
			// The path is resolved beneath baseFile, then the root's canonical prefix is cut off;
			// a resource outside the root makes substringAfter return an empty string, which
			// becomes "/".
			File resourceFile = new File(baseFile, resourceFileRelativePath);
			String baseDirectoryCanonicalPath = rootDirectory.getCanonicalPath();
			String resourceFileCanonicalPath = resourceFile.getCanonicalPath();
			normalizedPath = StringUtils.substringAfter(resourceFileCanonicalPath, baseDirectoryCanonicalPath);
		}

		if (!normalizedPath.startsWith("/")) {
			normalizedPath = "/" + normalizedPath;
		}

		return URLUtil.normalizePath(normalizedPath);
	}

}
