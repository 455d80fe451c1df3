package com.taobao.tae.sdk.api.util;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;

/**
 * 
 * 
 * Resource file object.
 * 
 */
public final class ResourceFile<M> {

    /**
     * Source file.
     */
    private final File sourceFile;

    /**
     * ResourceFile Hash code based on source file
     */
    private final int hashCode;

    /**
     * ResourceFile ID = hashCode + "@" + lastModified
     */
    private final String id;

    /**
     * Last modified time on source file.
     */
    private volatile AtomicLong lastModifiedValue = new AtomicLong();

    /**
     * Model reference
     */
    private final AtomicReference<M> modelReference = new AtomicReference<M>();

    /**
     * Get the model
     * 
     * @return
     */
    @Nonnull
    public M getModel() {
        // Holds null until update is first called. ResourceFilesCache treats a null model as
        // needing a reload.
        return this.modelReference.get();
    }

    /**
     * Stores the model first and the file's timestamp second. Until the timestamp is stored,
     * isModified() still reports a change, so a concurrent reader reloads.
     */
    public void update(M model) {
        M lastModel = this.getModel();
        // Retries the swap until it succeeds; lastModel is re-read between attempts.
        while (!this.modelReference.compareAndSet(lastModel, model)) {
            lastModel = this.getModel();
        }
        long lastModified = this.lastModifiedValue.get();
        long currentModified = this.sourceFile.lastModified();
        while (!this.lastModifiedValue.compareAndSet(lastModified, currentModified)) {
            lastModified = this.lastModifiedValue.get();
        }
    }

    /**
     * Create a ResourceFile for the specified source file
     * 
     * @param sourceFile
     */
    private ResourceFile(File sourceFile) throws NullPointerException {
        // Rejects null here so that every later sourceFile call can assume a file.
        if (sourceFile == null) {
            throw new NullPointerException();
        }
        this.sourceFile = sourceFile;
        long lastModified = sourceFile.lastModified();
        this.hashCode = sourceFile.hashCode();
        // The ID is fixed at construction. Later file changes are reflected only by
        // regenerateID(), not by getId().
        this.id = generateID(hashCode, lastModified);
        this.lastModifiedValue.set(lastModified);
    }

    /**
     * Generate the ID for ResourceFile
     * 
     * @param hashCode
     * @param lastModified
     */
    public static String generateID(int hashCode, long lastModified) {
        // Example: hashCode 12345 and lastModified 1000 give "12345@1000". Interning makes equal
        // IDs share one String instance.
        String id = hashCode + "@" + lastModified;
        return id.intern();
    }

    /**
     * Get the id
     * 
     * @return
     */
    @Nonnull
    public String getId() {
        return id;
    }

    public @Nonnull
    String regenerateID() {
        // Uses the file's current timestamp, so the result differs from getId() once the file has
        // changed.
        return generateID(this.hashCode, this.sourceFile.lastModified());
    }

    /**
     * Check this ResourceFile is up to date.
     * 
     * @return if <code>true</code>, that means this ResourceFile is modified,
     *         otherwise <code>false</code>
     */
    public boolean isModified() {
        long currentLastModified = sourceFile.lastModified();
        long lastModified = lastModifiedValue.get();
        // Any difference counts, including an earlier time. A deleted file reports 0 from
        // File.lastModified(), so it reads as modified.
        return currentLastModified != lastModified;
    }

    /**
     * Get the file.
     * 
     * @return
     */
    @Nonnull
    public File getSourceFile() {
        return sourceFile;
    }

    /**
     * Create a new resource file
     * 
     * @param sourceFile
     * @return
     * @throws NullPointerException
     */
    @Nonnull
    public static <T> ResourceFile<T> newResourceFile(File sourceFile) throws NullPointerException {
        return new ResourceFile<T>(sourceFile);
    }
}
