/*
 * File helpers built on commons-io, commons-compress and Ant: extracting and creating zip
 * archives, creating temp files, recursive walking, listing and deletion, reading and writing
 * whole files as strings, suffix handling, relative paths, property parsing and an MD5 hex digest.
 * The methods are independent static calls. touch is shared by unzip and getTmpFile to create a
 * file together with its missing parent directories, and md5 relies on encodeHex for its output.
 */
package com.taobao.tae.common.util;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Zip;
import org.apache.tools.ant.types.FileSet;

@SuppressWarnings("deprecation")
public class FileUtil {

	public static final Log log = LogFactory.getLog(FileUtil.class);
	/**
	 * Chunk size that md5 reads per call.
	 */
	private static final int STREAM_BUFFER_LENGTH = 1024;

	/**
	 * 解压缩ZIP文件
	 * @param zipFile
	 *            待解压的zip文件的抽象路径
	 * @param toPath
	 *            解压后的文件目录字符串
	 * @throws IOException
	 */
	@Deprecated
	public static File unzip(File zipFile, String toPath) throws IOException {
		ZipFile zip = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			// Entry names are decoded with the platform default charset.
			zip = new ZipFile(zipFile, Charset.defaultCharset().name());
			Enumeration<ZipArchiveEntry> enumeration = zip.getEntries();
			while (enumeration.hasMoreElements()) {
				ZipArchiveEntry zipEntry = enumeration.nextElement();
				// Directory entries are skipped; their directories only come into being as parents
				// of file entries through touch.
				if (!zipEntry.isDirectory()) {
					// Entries whose data commons-compress cannot read, such as unsupported
					// compression methods, are skipped without any message.
					if (!zip.canReadEntryData(zipEntry)) {
						continue;
					}
					in = zip.getInputStream(zipEntry);
					if (null != in) {
						String entryPath = toPath + File.separator + zipEntry.getName();
						// Throws before anything is written when the entry name resolves outside
						// toPath, for example a name with ../ segments.
						checkInsideDir(toPath + File.separator, entryPath);
						out = new FileOutputStream(touch(entryPath));
						IOUtils.copy(in, out);
						// Closed per entry so streams do not pile up; the finally block closes
						// them again, which closeQuietly tolerates.
						IOUtils.closeQuietly(in);
						IOUtils.closeQuietly(out);
					}
				}
			}
		} finally {
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
			if (null != zip) {
				zip.close();
			}
		}
		// Returned even when the archive held no readable file entries.
		return new File(toPath);
	}

	private static void checkInsideDir(String dirPath, String filePath) throws IOException {
		// Canonical paths resolve .. and links, so the prefix test compares real locations; adding
		// the separator keeps /tmp/ab from passing as inside /tmp/a.
		String dir = new File(dirPath).getCanonicalPath();
		String file = new File(filePath).getCanonicalPath();
		String prefix = dir.endsWith(File.separator) ? dir : dir + File.separator;
		if (!file.startsWith(prefix)) {
			throw new IOException("Entry is outside of the target dir: " + filePath);
		}
	}

	public static File zip(File zipDir, String toZipPath) {
		if (!zipDir.exists() || zipDir.isFile()) {
			throw new RuntimeException(zipDir + "不存在或为文件!");
		}
		// A bare Ant Project lets the Zip task run outside a build; the FileSet without patterns
		// takes the files under zipDir, subject to Ant's default excludes.
		Project prj = new Project();
		Zip zip = new Zip();
		zip.setProject(prj);
		zip.setDestFile(new File(toZipPath));
		FileSet fileSet = new FileSet();
		fileSet.setProject(prj);
		fileSet.setDir(zipDir);
		zip.addFileset(fileSet);
		zip.execute();

		return new File(toZipPath);
	}

	/**
	 * 在临时目录中生成文件
	 * 
	 * @param uniquName
	 *            独立的文件名，临时目录也自动取这个名字
	 * @param suffix
	 *            后缀名
	 * @return
	 * @throws IOException
	 */
	public static File getTmpFile(String uniquName, String suffix) throws IOException {
		return getTmpFile(uniquName, uniquName, suffix);
	}

	public static File getTmpFile(String dirName, String fileName, String suffix) throws IOException {
		// The suffix may come with or without its dot: "log" and ".log" both give .log.
		if (!suffix.startsWith(".")) {
			suffix = "." + suffix;
		}
		// Gives <temp dir>/dirName/ + fileName + suffix, e.g. ("a", "b", "log") yields a/b.log
		// under the temp dir; normalize collapses doubled separators and dot segments.
		String dir = FilenameUtils.normalize(FileUtils.getTempDirectoryPath() + File.separator + dirName
				+ File.separator);
		return touch(dir + fileName + suffix);
	}
	
	/**
	 * 强制创建一个文件。如果文件已经存在，不做任何改变。如果文件不存在，创建空文件
	 * @param filePath
	 * @return
	 * @throws IOException
	 */
	public static File touch(String filePath) throws IOException {
		File f = new File(filePath);
		// FileUtils.touch would update an existing file's timestamp, which this check avoids; for
		// a new file it also creates missing parent directories.
		if (!f.exists()) {
			FileUtils.touch(f);
		}
		return f;
	}

	public interface FileVisitor {
		/**
		 * 遍历文件
		 * @param f
		 * @return 是否要继续遍历
		 */
		public boolean visit(File f);
	}

	/**
	 * 
	 * @param f
	 * @param fv
	 * @return 被遍历的文件
	 */
	public static int visitFile(File f, FileVisitor fv, FileFilter filter) {
		// Returns how many files the visitor accepted. A false from visit only leaves that file
		// uncounted; siblings and other directories are still walked. The filter applies at every
		// level, so one that rejects directories also prunes them, and a path that is neither file
		// nor directory counts 0.
		int re = 0;
		if (f.isFile()) {
			if (!fv.visit(f)) {
				return re;
			} else {
				re++;
			}
		} else if (f.isDirectory()) {
			File[] fs = null == filter ? f.listFiles() : f.listFiles(filter);
			for (File theFile : fs) {
				re += visitFile(theFile, fv, filter);
			}
		}
		return re;
	}

	public static String loadFile2String(File file) throws IOException {
		return loadFile2String(file, null);
	}

	public static String loadFile2String(File file, String charset) throws IOException {
		StringWriter sw = new StringWriter();
		BufferedWriter bw = new BufferedWriter(sw);
		BufferedReader br = null;
		try {
			// A blank charset means the platform default; otherwise it is trimmed, so " UTF-8 "
			// works.
			if (charset == null || charset.trim().length() == 0) {
				br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			} else {
				br = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset.trim()));
			}
			int c;
			// Copies one char at a time through the buffered reader, keeping line endings as read.
			while ((c = br.read()) != -1) {
				bw.write(c);
			}
			bw.flush();
			return sw.toString();
		} finally {
			if (br != null) {
				br.close();
			}
		}
	}

	public static void saveString2File(String content, File file) throws IOException {
		// Defaults to GBK, not to the platform charset.
		saveString2File(content, file, "GBK");
	}

	public static void saveString2File(String content, File file, String charset) throws IOException {
		// Opening the stream truncates an existing file; the content replaces it rather than being
		// appended.
		BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
		try {
			byte[] bytes = null;
			if (charset == null || charset.trim().length() == 0) {
				bytes = content.getBytes();
			} else {
				bytes = content.getBytes(charset);
			}
			out.write(bytes);
			out.flush();
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	public static boolean delete(File dir) {
		// Deletes depth-first, because File.delete on a directory succeeds only when it is empty.
		// Child results are ignored; the final exists check reports whether the whole tree went,
		// and a missing path returns true.
		if (dir.isFile()) {
			return dir.delete();
		}
		File[] children = dir.listFiles();
		if (children != null) {
			for (File f : children) {
				delete(f);
			}
		}
		dir.delete();
		return !dir.exists();
	}

	public static List<File> getAllSubFiles(File file) {
		List<File> all = new ArrayList<File>();
		getAllSubFiles(file, all);
		return all;
	}

	public static void getAllSubFiles(File file, List<File> all) {
		// Collects only regular files, depth-first; directories themselves are never added.
		if (file.isFile()) {
			all.add(file);
		} else {
			for (File f : file.listFiles()) {
				getAllSubFiles(f, all);
			}
		}
	}

	/**
	 * 返回文件名的后缀名。有点返回点。
	 * 
	 * @param file
	 * @return
	 */
	public static String getSuffix(File file) {
		return getSuffix(file.getName());
	}

	/**
	 * 返回文件名的后缀名。有点返回点
	 * 
	 * @param filename
	 * @return
	 */
	public static String getSuffix(String filename) {
		// The last dot wins: "a.tar.gz" gives ".gz", "README" gives "", and ".bashrc" gives the
		// whole name.
		int index = filename.lastIndexOf(".");
		return index == -1 ? "" : filename.substring(index);
	}

	public static String nameWithoutSuffix(File file) {
		if (file == null) {
			return null;
		}
		String name = file.getName();
		// Same last-dot rule: "a.tar.gz" gives "a.tar", and a null file gives null.
		int index = name.lastIndexOf(".");
		return index == -1 ? name : name.substring(0, index);
	}

	/**
	 * 后缀用指定前缀开始
	 * 
	 * @param fileName
	 * @param suffixBegin
	 * @return
	 */
	public static boolean isSuffixBegin(String fileName, String suffixBegin) {
		String suffix = getSuffix(fileName);
		// suffixBegin is compared with the dot included, so "page.html" matches ".ht" but not
		// "ht".
		return suffix.startsWith(suffixBegin);
	}

	/**
	 * 获取从root到sub的相对路径
	 */
	public static String getRelativePath(File root, File sub) {
		String rootPath;
		String subPath;
		try {
			// Canonical paths first, so links and .. segments compare correctly; if that fails,
			// the error is logged and absolute paths are used instead.
			rootPath = root.getCanonicalPath();
			subPath = sub.getCanonicalPath();
		} catch (IOException e) {
			log.error("File.getCanonicalPath() failed.", e);
			rootPath = root.getAbsolutePath();
			subPath = sub.getAbsolutePath();
		}
		// sub must equal root or lie below it; the separator check keeps /a/bc from counting as
		// below /a.
		if (!subPath.equals(rootPath)
				&& !subPath.startsWith(rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator)) {
			throw new IllegalArgumentException(rootPath + " not the parent of " + subPath);
		}
		// Example: root /a and sub /a/b/c give "b/c" once the leading slash is cut; root equal to
		// sub gives "".
		String relativePath = subPath.substring(rootPath.length());
		if (relativePath.startsWith("/")) {
			relativePath = relativePath.substring(1);
		}
		return relativePath;
	}

	/**
	 * 解析配置项
	 * 
	 * @param data
	 * @param msg
	 * @return
	 */
	public static Properties parseProperties(Object data, String msg) {
		// msg is only a prefix for log messages; every failure path logs and returns null instead
		// of throwing.
		if (data == null) {
			log.warn(msg + "data == null");
			return null;
		}
		Properties p = null;
		// A Properties object is returned as is, not copied.
		if (data instanceof Properties) {
			p = (Properties) data;
		} else if (data instanceof String) {
			p = new Properties();
			try {
				// The string is read as characters, so no charset conversion applies.
				p.load(new StringReader((String) data));
			} catch (IOException e) {
				log.error(msg + "无法解析推送的配置：" + data, e);
				return null;
			}
		} else {
			log.warn(msg + "类型无法识别" + data);
			return null;
		}
		return p;
	}
	private static final char[] DIGITS_LOWER = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
			'e', 'f' };
	/**
	 * Streams the file in 1024-byte chunks, so memory use does not grow with file size, and
	 * returns 32 lowercase hex characters.
	 */
	public static String md5(File f) throws IOException{
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this wrapping is not expected to fire.
			throw new RuntimeException(e);
		}
		InputStream in = null;
		try{
			 in = new FileInputStream(f);
			 byte[] buffer = new byte[STREAM_BUFFER_LENGTH];
			 int read = in.read(buffer, 0, STREAM_BUFFER_LENGTH);
			 // read gives -1 only at end of file; a 0-byte read just adds nothing to the digest.
			 while(read > -1){
				 digest.update(buffer, 0, read);
				 read = in.read(buffer, 0, STREAM_BUFFER_LENGTH);
			 }
			 byte[] md5 = digest.digest();
			 return new String(encodeHex(md5, DIGITS_LOWER));
		}finally{
			if(in != null){
				in.close();
			}
		}
	}
    protected static char[] encodeHex(final byte[] data, final char[] toDigits) {
        final int l = data.length;
        // Two output chars per byte; l << 1 equals l * 2.
        final char[] out = new char[l << 1];
        // two characters form the hex value.
        for (int i = 0, j = 0; i < l; i++) {
            // High nibble first, masked so the byte's sign does not leak in: byte 0xAB (-85) gives
            // 'a' then 'b'.
            out[j++] = toDigits[(0xF0 & data[i]) >>> 4];
            out[j++] = toDigits[0x0F & data[i]];
        }
        return out;
    }
	public static void main(String[] args) throws IOException {
		unzip(new File("D:\\taeapps.zip"), "D:\\taeapps2");
		zip(new File("D:\\taeapps2"), "D:\\taeapps2.zip");
	}
}
