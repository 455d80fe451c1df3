/*
 * File-system helpers for templates: recursive delete, unzipping, zipping a directory tree,
 * reading text, resolving paths, regenerating the id in site.xml, and storing per-page error
 * records. unZip checks each entry's path with ensureInside before it creates any directory or
 * writes any file. zip walks the tree through zipFile, which lists each folder with filterFiles;
 * filterFiles applies dirBlacklist, fileBlacklist and filePostfix from
 * template/blacklist.properties, read through PropertyLoader's per-name cache. Error records are
 * saved to and loaded from the file that TemplateFileSystemUtil.templatePageDebugFile chooses.
 */
package com.taobao.tae.sdk.util;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.annotation.Nonnull;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.SystemUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * 文件管理服务类。用于压缩、解压缩、删除文件或目录 <br/>
 *
 */
public final class FileUtil {

	private static Logger logger = Logger.getLogger(FileUtil.class);

	/**
	 * Deletes depth-first: the children go first and their results are ignored, so a child that
	 * stays behind makes the directory delete fail and the method return false. A path that does
	 * not exist returns true, and any exception returns false instead of propagating.
	 */
	public static boolean delFileOrDirectory(@Nonnull File f) {
		try {
			if (f.exists() && f.isDirectory()) {
				for (File delFile : f.listFiles()) {
					delFileOrDirectory(delFile);
				}
				if (!f.delete()) {
					return false;
				}
				return true;
			}
			if (f.exists() && f.isFile()) {
				if (!f.delete()) {
					return false;
				}
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Each entry is resolved against destination and written with FileOutputStream, which replaces
	 * an existing file. One 8192-byte buffer is reused for every entry.
	 */
	public static void unZip(@Nonnull File zipFile, @Nonnull String destination) throws IOException {
		ZipFile zip = new ZipFile(zipFile);

		Enumeration<ZipArchiveEntry> entries = zip.getEntries();

		byte[] buffer = new byte[8192];
		InputStream input = null;
		BufferedOutputStream bos = null;
		try {
			while (entries.hasMoreElements()) {
				ZipArchiveEntry entry = entries.nextElement();
				if (entry.isDirectory()) {
					File dir = new File(destination, entry.getName());
					// The path check runs before createDir, so an entry named like "../x" is
					// rejected before any directory is made outside destination.
					ensureInside(dir, destination);
					createDir(dir);
				} else {
					File file = new File(destination, entry.getName());
					ensureInside(file, destination);
					// Parent folders are created here because an archive may hold file entries
					// without separate entries for their directories.
					createDir(file.getParentFile());
					try {
						input = zip.getInputStream(entry);
						bos = new BufferedOutputStream(new FileOutputStream(file));
						int length;
						while ((length = input.read(buffer)) != -1) {
							bos.write(buffer, 0, length);
						}
					} finally {
						if (bos != null) {
							bos.close();
						}
						if (input != null) {
							input.close();
						}
					}
				}
			}
		} finally {
			// The archive is closed even when an entry throws, including the IOException from
			// ensureInside.
			zip.close();
		}
	}

	// Rejects archive entries whose path resolves outside the destination directory
	private static void ensureInside(File target, String destination) throws IOException {
		// Canonical paths resolve ".." and symbolic links. With destination /d, the entry "../e/f"
		// resolves to /e/f and is rejected. Requiring the base plus a separator as the prefix also
		// rejects a sibling such as /d2/x, even though its text starts with "/d".
		String base = new File(destination).getCanonicalPath();
		String path = target.getCanonicalPath();
		if (!path.equals(base) && !path.startsWith(base + File.separator)) {
			throw new IOException("zip entry outside destination: " + target.getPath());
		}
	}

	public static void createDir(@Nonnull File dir) throws IOException {
		// An existing path is accepted even if it is a regular file; mkdirs also creates any
		// missing parents.
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				throw new IOException("mkdir:" + dir.getAbsolutePath() + " failed!");
			}
		}
	}

	/**
	 * Reads with the platform default charset through FileReader. Each line is given a "\n", the
	 * last one included, so "\r\n" endings are normalised, and an empty file yields "".
	 */
	public static String readFile(String filePath) throws IOException {
		BufferedReader reader = null;
		StringBuffer content = new StringBuffer();
		try {
			reader = new BufferedReader(new FileReader(filePath));

			String line;
			while ((line = reader.readLine()) != null) {
				content.append(line);
				content.append("\n");
			}
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
		return content.toString();
	}

	/**
	 * Writes destination/zipFileName.zip. Inside the archive, the root folder is the part of
	 * srcDir after its last separator, so srcDir "/t/shop" produces entries under "shop/". An
	 * error while closing the stream is logged, not thrown.
	 */
	public static void zip(String srcDir, String destination, String zipFileName) throws IOException {
		FileOutputStream fos = new FileOutputStream(
		    (destination + SystemUtils.FILE_SEPARATOR + zipFileName + ".zip"));
		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(fos));
		File srcFile = new File(srcDir);
		try {
			zipFile(out, srcFile, (srcDir.substring(srcDir.lastIndexOf(SystemUtils.FILE_SEPARATOR) + 1)));
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				logger.error("打包模板出错", e);
			}
		}
	}

	/**
	 * Entry names always use "/" whatever the platform's separator is. A folder with files left
	 * after filtering gets no entry of its own, only entries for its files. A folder with nothing
	 * left gets an explicit entry ending in "/", so the empty folder is kept in the archive.
	 */
	private static void zipFile(ZipOutputStream out, File srcDir, String filePath) throws IOException {
		File[] filteredFiles = filterFiles(srcDir);
		for (File file : filteredFiles) {
			if (file.isDirectory()) {
				if (filterFiles(file).length != 0) {
					zipFile(out, file, (filePath + "/" + file.getName()));
				} else {
					out.putNextEntry(new ZipEntry(filePath + "/" + file.getName() + "/"));
				}
			} else {
				out.putNextEntry(new ZipEntry(filePath + "/" + file.getName()));
				FileInputStream in = new FileInputStream(file);
				// The buffer is sized from the file's length, and a zero-length file gets an entry
				// that holds no bytes.
				int fileSize = (int) file.length();
				if (fileSize > 0) {
					byte[] buffer = new byte[fileSize];
					int off = 0;
					while (in.read(buffer, off, fileSize) != -1) {
						out.write(buffer);
					}
				}
				in.close();
			}
		}
	}

	/**
	 * Properties are requested for each file tested, but PropertyLoader returns its cached
	 * instance after the first load.
	 */
	private static File[] filterFiles(File srcDir) {
		File[] filteredFiles = srcDir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File filterFile) {
				Properties properties = PropertyLoader.loadProperties("template/blacklist.properties");
				if (filterFile.isDirectory()) {
					// A folder is dropped only when its name exactly equals one of the
					// comma-separated dirBlacklist items.
					String dirBlacklist = properties.getProperty("dirBlacklist");
					String[] directories = dirBlacklist.split(",");
					for (int i = 0; i < directories.length; i++) {
						if (directories[i].equals(filterFile.getName())) {
							return false;
						}
					}
					return true;
				} else {
					String fileBlacklist = properties.getProperty("fileBlacklist");
					String filePostfix = properties.getProperty("filePostfix");
					// Files are matched by substring against the raw property strings rather than
					// split lists. For example, filePostfix "bak,tmp" drops "a.tmp" because the
					// extension "tmp" occurs in that string.
					return !(fileBlacklist.contains(filterFile.getName()))
					    && !(filePostfix.contains(FilenameUtils.getExtension(filterFile.getName())));
				}
			};
		});
		return filteredFiles;
	}

	/**
	 * 返回一个文件。
	 * <p>
	 * 如果path为绝对路径则直接返回此文件，否则返回optionalRelativePath下的文件。
	 * </p>
	 * 
	 * @param path
	 * @param optionalRelativePath : 可选的相对路径
	 * @return <ul>
	 *         <li>如果文件不存在：null</li>
	 *         <li>如果文件是绝对路径：文件所指对象</li>
	 *         <li>否则：optionalRelativePath + path对应的文件所指对象</li>
	 *         </ul>
	 */
	public static File getFile(String path, String optionalRelativePath) {
		// Example: path "a/b.html" with optionalRelativePath "/t" resolves to /t/a/b.html. An
		// absolute path ignores optionalRelativePath. Either result is returned only if the file
		// exists.
		if (path == null || optionalRelativePath == null) {
			return null;
		}

		File file = new File(path);
		if (!file.isAbsolute()) {
			file = null;
			file = new File(optionalRelativePath, path);
		}

		return file.exists() ? file : null;
	}

	/**
	 * 重写模板site.xml中的ID信息
	 */
	public static void rewriteSiteXml(File siteXmlFile) {
		try {
			SAXReader saxReader = new SAXReader();
			// External general and parameter entities are switched off before read, so entities
			// declared in the document are not fetched.
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxReader.setEncoding(SystemUtils.FILE_ENCODING);
			Document document = saxReader.read(siteXmlFile);
			// The XPath is resolved from the document, so the root element must be "site" with an
			// "id" child.
			Element element = (Element) document.selectObject("site/id");
			// The new id is a random UUID with its dashes removed, which leaves 32 hexadecimal
			// characters.
			element.setText(UUID.randomUUID().toString().replaceAll("-", ""));
			OutputFormat format = OutputFormat.createPrettyPrint();// 指定XML编码
			format.setEncoding(SystemUtils.FILE_ENCODING);
			// The file is overwritten in place and pretty-printed in the platform file encoding.
			// Any failure, including a missing id element, is only logged.
			XMLWriter writer = new XMLWriter(new FileOutputStream(siteXmlFile), format);
			writer.write(document);
			writer.close();
		} catch (Exception e) {
			logger.error("重写site.xml Id失败", e);
		}
	}

	public static void savePageErrorRecords(String templateDirectoryName, String pageFileName, List<String> record)
	    throws IOException {
		File pageDebugFile = TemplateFileSystemUtil.templatePageDebugFile(
		    templateDirectoryName, pageFileName);
		// Replaces the page's debug file, ending every record with the platform line separator.
		FileUtils.writeLines(pageDebugFile, SystemUtils.FILE_ENCODING,
		    record, SystemUtils.LINE_SEPARATOR);
	}

	public static List<String> loadPageErrorRecords(String templateDirectoryName, String pageFileName)
	    throws IOException {
		File pageDebugFile = TemplateFileSystemUtil.templatePageDebugFile(
		    templateDirectoryName, pageFileName);
		// Reads back in the same encoding used by savePageErrorRecords, one list element per line.
		return FileUtils.readLines(pageDebugFile, SystemUtils.FILE_ENCODING);
	}
}
