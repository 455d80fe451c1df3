/*
 * Process-wide cache of file contents as byte arrays, held in a concurrent map keyed by File. add
 * registers one ResourceFile per file. The read and update methods reload its bytes from disk when
 * caching is off, when the file reports a modification, or when nothing is loaded yet. A failed
 * disk read keeps any bytes loaded earlier, so callers may get stale content rather than an error.
 */
package com.taobao.tae.sdk.util;

import com.google.common.collect.Maps;
import com.taobao.commons.util.message.CallerClassMessage;
import com.taobao.tae.sdk.api.util.ResourceFile;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceFilesCache {
	/**
	 * Keys compare by File.equals, which compares path strings, so one file reached through two
	 * different paths gets two entries.
	 */
	private static final ConcurrentMap<File, ResourceFile<byte[]>> cache = Maps.newConcurrentMap();
	private static final Logger logger = LoggerFactory.getLogger(ResourceFilesCache.class);
	private static final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;
	public static final String RESOURCE_FILE_CONTENT_NO_CACHE_PROPERTY_NAME = "resource.file.content.no.cache";
	/**
	 * Caching is on unless this system property exists when the class loads. Any value, even an
	 * empty one, disables it.
	 */
	private static volatile boolean cacheEnabled = !System.getProperties()
			.containsKey(RESOURCE_FILE_CONTENT_NO_CACHE_PROPERTY_NAME);

	public static boolean isCacheEnabled() {
		return cacheEnabled;
	}

	public static void enableCache() {
		cacheEnabled = true;
	}

	/**
	 * Takes effect on the next read, which then reloads from disk; cached entries stay in the map.
	 */
	public static void disableCache() {
		cacheEnabled = false;
	}

	@Nonnull
	public static ResourceFile<byte[]> add(File sourceFile) {
		// The lookup first means an already cached file creates no new ResourceFile. When two
		// threads both miss, putIfAbsent keeps the first one stored and both callers return it.
		ResourceFile<byte[]> resourceFile = get(sourceFile);
		if (resourceFile == null) {
			resourceFile = ResourceFile.newResourceFile(sourceFile);
			ResourceFile<byte[]> existing = cache.putIfAbsent(sourceFile, resourceFile);
			if (existing != null) {
				resourceFile = existing;
			}
		}
		return resourceFile;
	}

	@Nonnull
	public static Collection<ResourceFile<byte[]>> values() {
		// This is a live view of the map: later additions and removals show up in it, and removing
		// from it removes from the cache.
		return cache.values();
	}

	@Nonnull
	public static byte[] read(File sourceFile) {
		return read(sourceFile, false);
	}

	@Nonnull
	public static byte[] read(File sourceFile, boolean cacheIfRequired) {
		// Without cacheIfRequired an uncached file is never read from disk, and read(null) then
		// returns the shared empty array.
		ResourceFile<byte[]> resourceFile = get(sourceFile);
		if (cacheIfRequired && resourceFile == null) {
			resourceFile = add(sourceFile);
		}
		return read(resourceFile);
	}

	public static boolean isRequiredUpdate(@Nullable ResourceFile<byte[]> resourceFile) {
		// A file that is not cached never needs an update; isRequiredUpdate0 assumes a non-null
		// argument.
		if (resourceFile == null) {
			return false;
		}
		return isRequiredUpdate0(resourceFile);
	}

	public static boolean isRequiredUpdate0(ResourceFile<byte[]> resourceFile) {
		// Reloads when caching is off, the file was modified, or nothing has been loaded yet. With
		// caching off, every read goes to disk.
		return !isCacheEnabled() || resourceFile.isModified() || resourceFile.getModel() == null;
	}

	@Nonnull
	public static byte[] read(ResourceFile<byte[]> resourceFile) {
		if (resourceFile == null) {
			return EMPTY_BYTES;
		} else {
			byte[] bytes = resourceFile.getModel();
			if (isRequiredUpdate0(resourceFile)) {
				update(resourceFile);
			}
		}
		// The result is read back from the ResourceFile, so it reflects any reload just done.
		return resourceFile.getModel();
	}

	private static final byte[] EMPTY_BYTES = new byte[0];

	@Nullable
	private static byte[] readAsBytes(File sourceFile) {
		// On an IOException the error is logged and the empty array is returned instead of
		// throwing.
		byte[] bytes = EMPTY_BYTES;
		try {
			bytes = FileUtils.readFileToByteArray(sourceFile);
		} catch (IOException e) {
			if (logger.isErrorEnabled()) {
				String message = defaultMessage.getMessage("resource.file.update.failed", sourceFile);
				logger.error(message, e);
			}
		}
		return bytes;
	}

	public static ResourceFile<byte[]> update(File sourceFile) {
		return update(sourceFile, false);
	}

	/**
	 * 更新已缓存的ResourceFile<byte[]>对象内容
	 *
	 * @param sourceFile 源文件
	 * @return <ul>
	 *         <li>如果该资源没有被缓存: <b>null</b></li>
	 *         <li>如果force=false: <b>资源需要更新时，才会去重载该时刻源文件内容至缓存内</b></li>
	 *         <li>如果force=true: <b>立即将该时刻源文件内容重载至缓存</b></li>
	 *         </ul>
	 */
	@Nullable
	public static ResourceFile<byte[]> update(File sourceFile, boolean force) {
		ResourceFile<byte[]> resourceFile = get(sourceFile);
		if (resourceFile != null) {
			// force reloads even an entry that is fresh and loaded.
			boolean update = force || isRequiredUpdate0(resourceFile);
			if (update) {
				update(resourceFile);
			}
		}
		return resourceFile;
	}

	private static void update(ResourceFile<byte[]> resourceFile) {
		File sourceFile = resourceFile.getSourceFile();
		byte[] bytes = readAsBytes(sourceFile);
		// Arrays compare by identity here, so only the shared array that readAsBytes returns on
		// failure matches; a truly empty file arrives as a new zero-length array and is stored
		// normally.
		if (EMPTY_BYTES.equals(bytes) && logger.isErrorEnabled()) {
			String message = defaultMessage.getMessage("resource.file.update.failed", sourceFile);
			logger.error(message);
		}
		// After a failed read, bytes already held are kept; only an entry with nothing loaded
		// takes the empty array.
		if (EMPTY_BYTES.equals(bytes) && resourceFile.getModel() != null) {
			return;
		}
		resourceFile.update(bytes);
	}

	@Nullable
	public static ResourceFile<byte[]> get(File sourceFile) {
		return cache.get(sourceFile);
	}

	public static boolean contains(File sourceFile) {
		return cache.containsKey(sourceFile);
	}

	@Nullable
	public static ResourceFile<byte[]> remove(File sourceFile) {
		// Only drops the cache entry; the file on disk is untouched.
		return cache.remove(sourceFile);
	}

	/**
	 * Private because every member is static.
	 */
	private ResourceFilesCache() {
	}
}
