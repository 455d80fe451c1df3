package com.taobao.tae.sdk.api.util;

import com.google.common.collect.Maps;
import com.taobao.commons.util.message.CallerClassMessage;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * 
 * Resource files cache.
 * 
 */
public class ResourceFilesCache {

    /**
     * Cache for content
     */
    private static final ConcurrentMap<File, ResourceFile<byte[]>> cache = Maps.newConcurrentMap();

    /**
     * Logger used by ResourceFilesCache
     */
    private static final Logger logger = LoggerFactory.getLogger(ResourceFilesCache.class);

    /**
     * Message
     */
    private static final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;

    /**
     * To disable resource file cache if the system property contains this name.
     */
    public static final String RESOURCE_FILE_CONTENT_NO_CACHE_PROPERTY_NAME = "resource.file.content.no.cache";

    /**
     * Only the presence of the property matters; its value is ignored. The field is volatile so
     * enableCache/disableCache take effect in other threads.
     */
    private static volatile boolean cacheEnabled = !System.getProperties().containsKey(RESOURCE_FILE_CONTENT_NO_CACHE_PROPERTY_NAME);

    /**
     * Determine to cache the content of resource file.
     * 
     * @return
     */
    public static boolean isCacheEnabled() {
        return cacheEnabled;
    }

    /**
     * To enable cache.
     */
    public static void enableCache() {
        cacheEnabled = true;
    }

    /**
     * To disable cache.
     */
    public static void disableCache() {
        cacheEnabled = false;
    }

    /**
     * Add a file to cache
     * 
     * @param sourceFile
     * @return
     */
    @Nonnull
    public static ResourceFile<byte[]> add(File sourceFile) {
        // If another thread adds the same file between get and putIfAbsent, the map keeps the
        // entry stored first.
        ResourceFile<byte[]> resourceFile = get(sourceFile);
        if (resourceFile == null) {
            resourceFile = ResourceFile.newResourceFile(sourceFile);
            cache.putIfAbsent(sourceFile, resourceFile);
        }
        return resourceFile;
    }

    /**
     * List all resource files
     * 
     * @return
     */
    @Nonnull
    public static Collection<ResourceFile<byte[]>> values() {
        return cache.values();
    }

    /**
     * Get the content by the specified file.
     * 
     * @param sourceFile
     * @return
     */
    @Nonnull
    public static byte[] read(File sourceFile) {
        // Never adds to the cache. A file that is not cached yet yields an empty array.
        return read(sourceFile, false);
    }

    /**
     * Get the content by the specified file.
     * 
     * @param sourceFile
     * @return
     */
    @Nonnull
    public static byte[] read(File sourceFile, boolean cacheIfRequired) {
        if (!sourceFile.exists()) {
            // A missing file gives an empty array, never null, and creates no cache entry.
            return ArrayUtils.EMPTY_BYTE_ARRAY;
        }
        ResourceFile<byte[]> resourceFile = get(sourceFile);
        // Files that are not cached are added only when the caller asks. Otherwise read(null)
        // below returns an empty array.
        if (cacheIfRequired && resourceFile == null) {
            resourceFile = add(sourceFile);
        }
        return read(resourceFile);
    }

    /**
     * Is required to update
     * 
     * @param resourceFile
     * @return
     */
    public static boolean isRequiredUpdate(@Nullable ResourceFile<byte[]> resourceFile) {
        if (resourceFile == null) {
            return false;
        }
        return isRequiredUpdate0(resourceFile);
    }

    /**
     * Is required to update
     * 
     * @param resourceFile
     * @return
     */
    public static boolean isRequiredUpdate0(ResourceFile<byte[]> resourceFile) {
        // Reload when caching is off (every read goes to disk), when the file's timestamp changed,
        // or when no content has been loaded yet.
        return !isCacheEnabled() || resourceFile.isModified() || resourceFile.getModel() == null;
    }

    /**
     * Get the model
     * 
     * @param resourceFile
     * @return
     */
    public static @Nonnull
    byte[] read(ResourceFile<byte[]> resourceFile) {
        // A null entry, or one whose file was deleted, yields an empty array. The stale cached
        // bytes are not returned.
        if (resourceFile == null || !resourceFile.getSourceFile().exists()) {
            return ArrayUtils.EMPTY_BYTE_ARRAY;
        }
        return read0(resourceFile);
    }

    private static byte[] read0(ResourceFile<byte[]> resourceFile) {
        if (isRequiredUpdate0(resourceFile)) {
            update(resourceFile);
        }
        byte[] model = resourceFile.getModel();
        return model == null ? ArrayUtils.EMPTY_BYTE_ARRAY : model;
    }

    /**
     * Read data by the specified file.
     * 
     * @param sourceFile
     * @return
     */
    private static @Nullable
    byte[] readAsBytes(File sourceFile) {
        byte[] bytes = ArrayUtils.EMPTY_BYTE_ARRAY;
        try {
            // An unreadable file yields null, so the cached model and its timestamp are kept and
            // the next read tries again.
            bytes = FileUtils.readFileToByteArray(sourceFile);
        } catch (IOException e) {
            bytes = null;
            if (logger.isErrorEnabled()) {
                String message = defaultMessage.getMessage("resource.file.update.failed", new Object[] { sourceFile });
                logger.error(message, e);
            }
        }
        return bytes;
    }

    public static ResourceFile<byte[]> update(File sourceFile) {
        if (!sourceFile.exists()) {
            // Returns null both for a missing file and, in the method below, for a file that was
            // never cached. Only cached entries are refreshed.
            return null;
        }
        return update(sourceFile, false);
    }

    @Nullable
    public static ResourceFile<byte[]> update(File sourceFile, boolean force) {
        if (!sourceFile.exists()) {
            return null;
        }
        ResourceFile<byte[]> resourceFile = get(sourceFile);
        // force reloads from disk even when the timestamp and the model say nothing changed.
        if (resourceFile != null && (force || isRequiredUpdate0(resourceFile))) {
            update(resourceFile);
        }
        return resourceFile;
    }

    /**
     * Update the specified ResourceFile
     * 
     * @param resourceFile
     */
    private static void update(ResourceFile<byte[]> resourceFile) {
        File sourceFile = resourceFile.getSourceFile();
        byte[] bytes = readAsBytes(sourceFile);
        if (bytes != null) {
            resourceFile.update(bytes);
        }
    }

    /**
     * Find the ResourceFile that was cached.
     * 
     * @param file
     * @return
     */
    @Nullable
    public static ResourceFile<byte[]> get(File file) {
        return cache.get(file);
    }

    /**
     * To determine if the specified file has been cached.
     * 
     * @param file
     * @return
     */
    public static boolean contains(File file) {
        return cache.containsKey(file);
    }

    /**
     * Remove the specified file from cache
     * 
     * @param file
     * @return
     */
    @Nullable
    public static ResourceFile<byte[]> remove(File file) {
        return cache.remove(file);
    }

    private ResourceFilesCache() { /* no-op */}
}
