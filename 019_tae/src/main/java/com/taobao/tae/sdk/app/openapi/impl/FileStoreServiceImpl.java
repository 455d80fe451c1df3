/*
 * Gives each app its own file area: a directory under the SDK temp directory, named by the appName
 * value in the thread-local context. Every public operation first passes its relative path through
 * resolveInAppDirectory, which returns null for anything that resolves outside that directory. It
 * then reads, writes, moves, creates or deletes with commons-io. I/O failures are reported as
 * null, false or FILESTORE_DEFAULT rather than thrown.
 */
package com.taobao.tae.sdk.app.openapi.impl;

import com.taobao.commons.util.thread.ThreadLocalContext;
import com.taobao.tae.sdk.app.openapi.FileStoreService;
import com.taobao.tae.sdk.service.annotation.OpenService;
import com.taobao.tae.sdk.util.SDKFileSystemUtil;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.SystemUtils;

@OpenService
public class FileStoreServiceImpl implements FileStoreService {

    @Override
    public String getFileText(String fileRelativePath, String encoding) {
        final File file = resolveInAppDirectory(fileRelativePath);
        // A path outside the app directory, a missing file and a read error all give the same
        // null.
        if (file == null || !file.exists()) {
            return null;
        }
        String content = null;
        try {
            content = FileUtils.readFileToString(file, encoding);
        } catch (IOException e) {
            content = null;
        }
        return content;
    }

    @Override
    public boolean saveTextFile(String content, String fileRelativePath, String encoding) {
        File file = resolveInAppDirectory(fileRelativePath);
        if (file == null) {
            return false;
        }
        try {
            // FileUtils.write creates missing parent directories and replaces any existing
            // content.
            FileUtils.write(file, content, encoding);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public int moveDir(String srcFilePath, String destFilePath) {
        final File sourceDir = resolveInAppDirectory(srcFilePath);
        if (sourceDir == null || !sourceDir.isDirectory()) {
            // A source that does not resolve or is not a directory falls back to moveFile, which
            // resolves both paths again.
            return moveFile(srcFilePath, destFilePath);
        }
        final File destDir = resolveInAppDirectory(destFilePath);
        if (destDir == null) {
            return FILESTORE_DEFAULT;
        }
        try {
            // An existing destination makes moveDirectory throw, which is reported as
            // FILESTORE_DEFAULT.
            FileUtils.moveDirectory(sourceDir, destDir);
            return FILESTORE_SUCCESS;
        } catch (IOException e) {
            return FILESTORE_DEFAULT;
        }
    }

    @Override
    public int deleteDir(String fullPath) {
        // deleteFile's deleteQuietly also removes directories recursively, so the same path serves
        // both.
        return deleteFile(fullPath);
    }

    @Override
    public int moveFile(String srcFilePath, String destFilePath) {
        final File sourceFile = resolveInAppDirectory(srcFilePath);
        final File destFile = resolveInAppDirectory(destFilePath);
        if (sourceFile == null || destFile == null) {
            return FILESTORE_DEFAULT;
        }
        try {
            FileUtils.moveFile(sourceFile, destFile);
            return FILESTORE_SUCCESS;
        } catch (IOException e) {
            return FILESTORE_DEFAULT;
        }
    }

    @Override
    public boolean isFileExist(String path) {
        final File file = resolveInAppDirectory(path);
        return file != null && file.exists();
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. For
     * example, "a/../../x" canonicalizes to a sibling of the app directory and fails the test.
     * Adding File.separator to the prefix stops a sibling such as "appX" from matching "app". A
     * canonicalization IOException also gives null.
     */
    private File resolveInAppDirectory(String relativePath) {
        final File base = getAppTemporaryDirectory();
        final File file = new File(base, relativePath);
        try {
            final String basePath = base.getCanonicalPath();
            final String filePath = file.getCanonicalPath();
            if (filePath.equals(basePath) || filePath.startsWith(basePath + File.separator)) {
                return file;
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    final ThreadLocalContext threadLocalContext = ThreadLocalContext.getSingleton();

    /**
     * Reads appName on every call, so it must be set for the current thread before any file
     * operation. A null name makes the File constructor throw NullPointerException. mkdir creates
     * only the last level, and its result is not checked.
     */
    protected File getAppTemporaryDirectory() {
        final ThreadLocalContext threadLocalContext = ThreadLocalContext.getSingleton();
        final String appName = (String) threadLocalContext.get("appName");
        final File appTemporaryDirectory = new File(SDKFileSystemUtil.tempDirectory(), appName);
        if (!appTemporaryDirectory.exists()) {
            appTemporaryDirectory.mkdir();
        }
        return appTemporaryDirectory;
    }

    @Override
    public int createDir(String directoryRelativePath) {
        File directory = resolveInAppDirectory(directoryRelativePath);

        if (directory == null) {
            return FILESTORE_DEFAULT;
        }
        // mkdir creates only the final level, so a missing parent gives FILESTORE_DEFAULT. A path
        // that already exists returns FILESTORE_SUCCESS at once.
        if (!directory.exists() && !directory.mkdir()) {
            return FILESTORE_DEFAULT;
        }
        return FILESTORE_SUCCESS;
    }

    @Override
    public byte[] getBinaryFile(String fileRelativePath) {
        File file = resolveInAppDirectory(fileRelativePath);
        if (file == null || !file.exists()) {
            return null;
        }
        byte[] bytes = null;
        try {
            bytes = FileUtils.readFileToByteArray(file);
        } catch (IOException e) {
            bytes = null;
        }
        return bytes;
    }

    @Override
    public String getFileText(String fileRelativePath) {
        // SystemUtils.FILE_ENCODING is the JVM's file.encoding property.
        return getFileText(fileRelativePath, SystemUtils.FILE_ENCODING);
    }

    @Override
    public boolean saveBinaryFile(byte[] content, String fileRelativePath) {
        File file = resolveInAppDirectory(fileRelativePath);
        if (file == null) {
            return false;
        }
        try {
            FileUtils.writeByteArrayToFile(file, content);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean saveTextFile(String content, String fileRelativePath) {
        return saveTextFile(content, fileRelativePath, SystemUtils.FILE_ENCODING);
    }

    @Override
    public int deleteFile(String fileRelativePath) {
        File file = resolveInAppDirectory(fileRelativePath);
        if (file == null || !file.exists()) {//文件不存在，直接返回
            return FILESTORE_DEFAULT;
        }
        // deleteQuietly swallows errors and returns false when nothing could be deleted.
        return FileUtils.deleteQuietly(file) ? FILESTORE_SUCCESS : FILESTORE_DEFAULT;
    }

}
