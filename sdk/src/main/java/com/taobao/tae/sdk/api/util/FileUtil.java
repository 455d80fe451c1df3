/*
 * Packs a directory tree into a zip archive, unpacks zip streams into a directory, and handles a
 * few path and backup chores. zip scans the source tree through TemplateFileFilter and writes one
 * entry per regular file. Both unzip methods pass every entry through isInsideDirectory before
 * writing, and decompressZipWithDropIgnore also drops entries whose names contain IGNORE_PREFIX.
 * backupFile copies a file or directory to a timestamped name, using a date formatter that
 * getBackupFileDateFormat keeps once per thread in the shared ThreadLocalContext.
 */
package com.taobao.tae.sdk.api.util;

import com.taobao.commons.lang.URLUtil;
import com.taobao.commons.util.scanner.FileScanner;
import com.taobao.commons.util.thread.ThreadLocalContext;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

import javax.annotation.Nonnull;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.SystemUtils;

/**
 * General file manipulation utilities.
 * 
 * 
 */
public class FileUtil {

	/**
	 * 定义文件读、取缓存大小,默认1000。
	 */
	private static final Integer BUFFER_LEN = 1000;

	/**
	 * 定义忽略的文件的前缀。解压时，名称中含有该前缀的条目（即以【.】开头的路径段）将被跳过。
	 */
	private static final String IGNORE_PREFIX = "/.";

	/**
	 * 线程私有变量
	 */
	private static ThreadLocalContext threadLocalContext = ThreadLocalContext
			.getSingleton();

	/**
	 * 将源目录的文件，压缩为目标文件
	 * 
	 * @param sourceDirectory
	 *            源目录
	 * @param targetFile
	 *            目标压缩文件
	 * @throws IOException
	 */
	public static void zip(File sourceDirectory, File targetFile)
			throws IOException {

		// Entry names are cut from absolute paths, so the scanned files must come back under this
		// same absolute prefix.
		String sourceDirectoryAbsolutePath = sourceDirectory.getAbsolutePath();

		// The scan is recursive and the filter rejects the source directory itself and every name
		// starting with a dot.
		Set<File> subFilesSet = FileScanner.getSingleton().scan(
				sourceDirectory, new TemplateFileFilter(sourceDirectory), true);

		// When nothing passes the filter, no archive is opened, so targetFile is neither created
		// nor truncated.
		if (!subFilesSet.isEmpty()) {
			ZipArchiveOutputStream zipArchiveOutputStream = null;
			try {
				zipArchiveOutputStream = new ZipArchiveOutputStream(targetFile);
				for (File subFile : subFilesSet) {
					String subFileAbsolutePath = subFile.getAbsolutePath();
					// For source "/w" and file "/w/img/a.png" this gives "/img/a.png", which the
					// next steps turn into "img/a.png".
					String entryName = StringUtils.substringAfter(
							subFileAbsolutePath, sourceDirectoryAbsolutePath);
					// 将路径分隔符，统一变为/分隔符
					entryName = StringUtils.replace(entryName, "\\", "/");
					// Zip entry names must be relative, so every leading slash is removed, not
					// just the first.
					while (entryName.startsWith("/")) {
						entryName = StringUtils.substringAfter(entryName, "/");
					}

					// A blank name means the path matched the source root, which has no entry of
					// its own.
					if (StringUtils.isBlank(entryName) || "/".equals(entryName)) {
						continue;
					}

					// Only regular files get entries; directories appear only as prefixes of file
					// entry names, so empty directories are not archived.
					if (subFile.isFile()) {
						ZipArchiveEntry zipEntry = new ZipArchiveEntry(
								entryName);
						zipArchiveOutputStream.putArchiveEntry(zipEntry);
						// The whole file is read into memory before it is written to the entry.
						byte[] subFileContentByteArray = FileUtils
								.readFileToByteArray(subFile);
						zipArchiveOutputStream.write(subFileContentByteArray);
						zipArchiveOutputStream.flush();
						zipArchiveOutputStream.closeArchiveEntry();
					}

				}
				// Closing inside the try lets errors from writing the archive's central directory
				// reach the caller; the finally only covers the exception path.
				zipArchiveOutputStream.close();
			} finally {
				IOUtils.closeQuietly(zipArchiveOutputStream);
			}
		}
	}

	/**
	 * 将zip输入流，解压到指定目录
	 * 
	 * @param dataInputStream
	 *            Zip文件输入流
	 * @param destDir
	 *            解压的目标目录
	 * @throws IOException
	 */
	public static void decompressZip(InputStream dataInputStream, File destDir)
			throws IOException {

		ZipArchiveInputStream is = null;
		try {

			is = new ZipArchiveInputStream(new BufferedInputStream(
					dataInputStream, BUFFER_LEN));
			ZipArchiveEntry entry;
			// getNextZipEntry moves the stream to the next entry, so reads from is return only the
			// current entry's data.
			while ((entry = is.getNextZipEntry()) != null) {

				// 跳过会越出目标目录的条目
				if (!isInsideDirectory(destDir, new File(destDir, entry.getName()))) {
					continue;
				}

				// Directory entries are created even when empty; file entries also create their
				// parent directories when the output stream is opened.
				if (entry.isDirectory()) {
					File directory = new File(destDir, entry.getName());
					FileUtils.forceMkdir(directory);
				} else {
					OutputStream os = null;
					try {

						// FileUtils.openOutputStream creates any missing parent directories and
						// replaces an existing file.
						os = new BufferedOutputStream(FileUtils
								.openOutputStream(new File(destDir, entry
										.getName())), BUFFER_LEN);

						// Copies until the end of the current entry, not the end of the whole
						// archive.
						IOUtils.copy(is, os);
						os.close();

					} finally {
						// Only the entry's output is closed here; the archive stream stays open
						// for the next entry.
						IOUtils.closeQuietly(os);
					}
				}
			}
		} finally {
			IOUtils.closeQuietly(is);
		}
	}

	/**
	 * 将zip输入流，解压到指定目录。名称中含有以【.】开头的路径段的条目不解压。
	 * 
	 * @param dataInputStream
	 *            Zip文件输入流
	 * @param destDir
	 *            解压的目标目录
	 * @throws IOException
	 */
	public static void decompressZipWithDropIgnore(InputStream dataInputStream,
			File destDir) throws IOException {

		ZipArchiveInputStream is = null;
		try {

			is = new ZipArchiveInputStream(new BufferedInputStream(
					dataInputStream, BUFFER_LEN));
			ZipArchiveEntry entry;
			// Reads entries one at a time exactly as decompressZip does, with one extra name check
			// first.
			while ((entry = is.getNextZipEntry()) != null) {

				// 如果发现含有以【.】开头的路径段，则跳过。
				if (entry.getName().contains(IGNORE_PREFIX)) {
					continue;
				}

				// 跳过会越出目标目录的条目
				if (!isInsideDirectory(destDir, new File(destDir, entry.getName()))) {
					continue;
				}

				if (entry.isDirectory()) {
					File directory = new File(destDir, entry.getName());
					FileUtils.forceMkdir(directory);
				} else {
					OutputStream os = null;
					try {

						os = new BufferedOutputStream(FileUtils
								.openOutputStream(new File(destDir, entry
										.getName())), BUFFER_LEN);

						// Copies only the current entry's bytes into the new file.
						IOUtils.copy(is, os);
						os.close();

					} finally {
						IOUtils.closeQuietly(os);
					}
				}
			}
		} finally {
			IOUtils.closeQuietly(is);
		}
	}

	/**
	 * 判断文件是否位于指定目录之内（目录为null时按当前工作目录计算）。
	 */
	private static boolean isInsideDirectory(File directory, File file)
			throws IOException {
		// Canonical paths resolve "..", "." and symbolic links, so an entry named "../x" resolves
		// outside the base and fails the check.
		File baseDirectory = directory != null ? directory : new File(".");
		String directoryPath = baseDirectory.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// The trailing separator keeps a sibling such as "/d/ab" from counting as inside "/d/a".
		return filePath.equals(directoryPath)
				|| filePath.startsWith(directoryPath.endsWith(File.separator)
						? directoryPath : directoryPath + File.separator);
	}

	/**
	 * 将一些错误的或兼容的文件路径，转为工作目录的相对路径。
	 * 
	 * 相对路径从文件路径中包含的images目录开始计算。
	 * 
	 * @param filePath
	 *            文件路径
	 * @return 转换后的文件路径(即工作目录的相对路径,从/images目录开始计算)
	 */
	public static String adaptFilePath(String filePath) {
		// Null and blank input are returned unchanged.
		if (StringUtils.isBlank(filePath)) {
			return filePath;
		}

		String returnFilePath = null;

		// "images" is tested before "stylesheets", and the text after the last match is kept:
		// "/x/images/a.png" becomes "/a.png".
		if (StringUtils.contains(filePath, "images")) {
			// 相对路径从文件路径中包含的images目录开始计算
			returnFilePath = StringUtils.substringAfterLast(filePath, "images");
		} else if (StringUtils.contains(filePath, "stylesheets")) {
			// 相对路径从文件路径中包含的stylesheets目录开始计算
			returnFilePath = StringUtils.substringAfterLast(filePath,
					"stylesheets");
		} else {
			// Paths containing neither marker pass through unchanged.
			returnFilePath = filePath;
		}

		return returnFilePath;
	}

	/**
	 * 取得文件后缀(含点号)名，例如:.txt, .exe。
	 * 
	 * @param fileName
	 *            带后缀的文件名
	 * @return 文件名扩展名(含点号),例如:.txt, .exe
	 */
	public static String getPostfix(String fileName) {
		// The dot is always prepended, so "a.txt" gives ".txt" and a name without an extension
		// gives ".".
		return "." + FilenameUtils.getExtension(fileName);
	}

	/**
	 * 计算targetFile文件对于baseFile文件夹来说的相对URL路径。
	 * 
	 * @param baseFile
	 *            计算url的基础路径
	 * @param targetFile
	 *            计算url的文件
	 * @return 相对URL路径
	 */
	public static String relativePath(File baseFile, File targetFile) {

		// Absolute paths are not canonical, so ".." segments and links are compared as written.
		String baseFilePath = baseFile.getAbsolutePath();
		String targetFilePath = targetFile.getAbsolutePath();

		// Returns null unless the target is the base path itself or lies under it.
		String basePrefix = baseFilePath.endsWith(SystemUtils.FILE_SEPARATOR) ? baseFilePath
				: baseFilePath + SystemUtils.FILE_SEPARATOR;
		if (!targetFilePath.equals(baseFilePath)
				&& !targetFilePath.startsWith(basePrefix)) {
			return null;
		}

		// The leading base path is replaced by the separator. For example, base "/w"
		// and target "/w/img/a.png" give "/img/a.png" before normalizing.
		return URLUtil.normalizePath(SystemUtils.FILE_SEPARATOR
				+ targetFilePath.substring(baseFilePath.length()));
	}

	/**
	 * 模板文件过滤器
	 */
	private static final class TemplateFileFilter implements IOFileFilter {

		/**
		 * 模板目录
		 */
		private final File templateDirectory;

		/**
		 * Holds the scanned root so accept can exclude it.
		 */
		public TemplateFileFilter(File templateDirectory) {
			this.templateDirectory = templateDirectory;
		}

		/**
		 * 排除模板目录本身以及隐藏文件和隐藏目录
		 */
		public boolean accept(File file) {
			// The root is rejected so it never becomes an entry of its own.
			if (file.equals(templateDirectory)) {

				return false;
			}

			String fileName = file.getName();

			// Hidden files and directories are rejected, and the recursive scan then skips them.
			if (fileName.startsWith(".")) {
				return false;
			}

			return true;
		}

		/**
		 * 排除模板目录本身以及隐藏文件和隐藏目录
		 */
		public boolean accept(File dir, String name) {

			// Name-based calls build the child File and apply the same rules.
			return accept(new File(dir, name));
		}

	}

	/**
	 * Manual run: unpacks a fixed archive into a fixed directory, dropping dot-prefixed entries.
	 */
	public static void main(String[] args) throws Exception{
		File zipFile = new File("F:\\test.zip");
		File desFile = new File("F:\\test");
		desFile.mkdir();
		decompressZipWithDropIgnore(FileUtils.openInputStream(zipFile), desFile);
	}

	/**
	 * 取得备份文件的日期格式器
	 * 
	 * @return 线程私有的日期格式器
	 */
	@Nonnull
	private static DateFormat getBackupFileDateFormat() {

		// The key is scoped to this formatter within the shared per-thread context.
		String id = "backup.file.date.format";

		DateFormat dateFormat = (DateFormat) threadLocalContext.get(id);

		// SimpleDateFormat is not thread-safe, so each thread builds and keeps its own instance on
		// first use.
		if (dateFormat == null) {
			// Hyphens are used in the time part because colons are not allowed in Windows file
			// names.
			dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH-mm-ss");
			threadLocalContext.set(id, dateFormat);
		}

		return dateFormat;
	}

	/**
	 * 对指定文件进行备份。
	 * 
	 * @param backupDirectory
	 *            备份目标目录
	 * @param file
	 *            待备份文件
	 * @return 备份文件对象
	 * @throws IOException
	 */
	public static File backupFile(File backupDirectory, File file)
			throws IOException {

		// A missing source makes no backup and returns null.
		if (!file.exists()) {

			return null;
		}

		// 年份-月份-日期T小时-分钟-秒
		DateFormat dateFormat = getBackupFileDateFormat();
		String formatValue = dateFormat.format(new Date());

		StringBuilder backupFileNameBuilder = new StringBuilder(file.getName());
		// A file "a.txt" is backed up as "a.txt@yyyy-MM-ddTHH-mm-ss.bak" with the current local
		// time filled in.
		backupFileNameBuilder.append("@").append(formatValue).append(".bak");

		// With no directory given, a ".backup" folder next to the file is used; a file with no
		// parent gets ".backup" resolved against the working directory.
		backupDirectory = (backupDirectory == null) ? new File(file
				.getParentFile(), ".backup") : backupDirectory;

		if (!backupDirectory.exists()) {
			backupDirectory.mkdirs();
		}

		String backupFileName = backupFileNameBuilder.toString();
		File backupFile = new File(backupDirectory, backupFileName);

		// A directory is copied recursively under the same timestamped name.
		if (file.isFile()) {

			FileUtils.copyFile(file, backupFile);

		} else if (file.isDirectory()) {

			FileUtils.copyDirectory(file, backupFile);
		}

		// 返回备份文件对象
		return backupFile;
	}

	/**
	 * 对指定文件进行备份。
	 * 
	 * @param file
	 *            待备份文件
	 * @return 备份文件对象
	 * @throws IOException
	 */
	public static File backupFile(File file) throws IOException {

		// Uses the default ".backup" folder beside the file.
		return backupFile(null, file);
	}

}
