/*
 * Offers file and directory operations confined to one directory per application, under the SDK
 * temp directory and named by the "appName" value in the current thread's ThreadLocalContext. Each
 * public operation first calls resolveFile, which canonicalizes the path and yields null for
 * anything outside that directory; each caller maps null to null, false or FILESTORE_DEFAULT.
 * Reading, writing, moving and deleting go through commons-io FileUtils, and IOExceptions become
 * failure values. The overloads without an encoding delegate using the platform file encoding,
 * deleteDir delegates to deleteFile, and moveDir and moveFile share move.
 */
package com.taobao.tae.sdk.app.openapi.impl;

import com.taobao.commons.util.thread.ThreadLocalContext;
import com.taobao.tae.sdk.app.openapi.FileStoreService;
import com.taobao.tae.sdk.service.annotation.TaeOpenService;
import com.taobao.tae.sdk.util.SDKFileSystemUtil;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.SystemUtils;

/**
 * {@link FileStoreService}的实现.
 * 
 */
@TaeOpenService
public class FileStoreServiceImpl implements FileStoreService {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getFileText(String fileRelativePath, String encoding) {
		File file = resolveFile(fileRelativePath);
		// A path that exists but is a directory passes this check, then readFileToString throws
		// and the method returns null.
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

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean saveTextFile(String content, String fileRelativePath, String encoding) {
		File file = resolveFile(fileRelativePath);
		if (file == null) {
			return false;
		}
		try {
			// FileUtils.write creates missing parent directories before writing.
			FileUtils.write(file, content, encoding);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int moveDir(String srcFilePath, String destFilePath) {
		// An existing destination throws IOException, which becomes FILESTORE_DEFAULT.
		return move(srcFilePath, destFilePath, true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int deleteDir(String fullPath) {
		// Both names run the same code; deleteQuietly removes a directory together with its
		// contents.
		return deleteFile(fullPath);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int moveFile(String srcFilePath, String destFilePath) {
		return move(srcFilePath, destFilePath, false);
	}

	/**
	 * Both paths are resolved and checked before any move, so neither side can point outside the
	 * application directory; the flag chooses moveDirectory or moveFile.
	 */
	private int move(String srcFilePath, String destFilePath, boolean directory) {
		File sourceFile = resolveFile(srcFilePath);
		File destFile = resolveFile(destFilePath);
		if (sourceFile == null || destFile == null) {
			return FILESTORE_DEFAULT;
		}
		try {
			if (directory) {
				FileUtils.moveDirectory(sourceFile, destFile);
			} else {
				// As with directories, an existing destination makes moveFile throw, which returns
				// FILESTORE_DEFAULT.
				FileUtils.moveFile(sourceFile, destFile);
			}
			return FILESTORE_SUCCESS;
		} catch (IOException e) {
			return FILESTORE_DEFAULT;
		}
	}

	@Override
	public boolean isFileExist(String path) {
		File file = resolveFile(path);
		// Also true when the path names a directory.
		return file != null && file.exists();
	}

	/**
	 * 解析应用临时存储目录下的相对路径，路径不在该目录内时返回null.
	 * 
	 * @param relativePath
	 *            相对路径
	 * @return 文件，或null
	 */
	private File resolveFile(String relativePath) {
		File baseDirectory = getAppTemporaryDirectory();
		File file = new File(baseDirectory, relativePath);
		try {
			// Canonical paths remove "." and ".." segments and resolve symbolic links, so the
			// comparison is on the real locations.
			String basePath = baseDirectory.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			// The trailing separator keeps a sibling from matching: with base /tmp/s/app,
			// /tmp/s/app2/x fails the prefix /tmp/s/app/, and "../other/x" resolves to
			// /tmp/s/other/x and is rejected.
			String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			// Equality lets an empty relative path resolve to the application directory itself.
			if (filePath.equals(basePath) || filePath.startsWith(basePrefix)) {
				return file;
			}
		} catch (IOException e) {
			// A path that cannot be canonicalized is treated as outside the directory.
			return null;
		}
		return null;
	}

	final ThreadLocalContext threadLocalContext = ThreadLocalContext.getSingleton();

	/**
	 * 获取应用的临时存储目录，在系统临时目录下以应用名称为名存在一个目录
	 * 
	 * @return 应用的临时存储目录
	 */
	protected File getAppTemporaryDirectory() {
		ThreadLocalContext threadLocalContext = ThreadLocalContext.getSingleton();
		// "appName" must be set in the thread context before any call; a null name makes the File
		// constructor throw NullPointerException.
		String appName = (String) threadLocalContext.get("appName");
		File appTemporaryDirectory = new File(SDKFileSystemUtil.tempDirectory(), appName);
		if (!appTemporaryDirectory.exists()) {
			// mkdir creates only the last level, so the SDK temp directory has to exist already;
			// its result is not checked.
			appTemporaryDirectory.mkdir();
		}
		return appTemporaryDirectory;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int createDir(String directoryRelativePath) {
		File directory = resolveFile(directoryRelativePath);
		if (directory == null) {
			return FILESTORE_DEFAULT;
		}
		if (!directory.exists()) {
			// mkdir does not create parents, so "a/b" fails when "a" is missing; an existing path
			// of any kind, even a regular file, counts as success.
			if (directory.mkdir() == false) {
				return FILESTORE_DEFAULT;
			}
		}
		return FILESTORE_SUCCESS;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public byte[] getBinaryFile(String fileRelativePath) {
		File file = resolveFile(fileRelativePath);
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

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getFileText(String fileRelativePath) {
		return getFileText(fileRelativePath, SystemUtils.FILE_ENCODING);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean saveBinaryFile(byte[] content, String fileRelativePath) {
		File file = resolveFile(fileRelativePath);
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

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean saveTextFile(String content, String fileRelativePath) {
		return saveTextFile(content, fileRelativePath, SystemUtils.FILE_ENCODING);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int deleteFile(String fileRelativePath) {
		File file = resolveFile(fileRelativePath);
		if (file == null || !file.exists()) {
			return FILESTORE_DEFAULT;
		}
		// deleteQuietly returns false instead of throwing when removal fails.
		return FileUtils.deleteQuietly(file) ? FILESTORE_SUCCESS : FILESTORE_DEFAULT;
	}

}
