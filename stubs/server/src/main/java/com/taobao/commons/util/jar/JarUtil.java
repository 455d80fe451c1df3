/* Stand-in for the outside library com.taobao.commons (not served by any registry): jar file helpers. */
package com.taobao.commons.util.jar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import com.taobao.commons.util.filter.FilterMode;

public final class JarUtil {

	/** Chooses entries of a jar. */
	public interface JarEntryFilter {
		boolean accept(JarEntry jarEntry);
	}

	private JarUtil() {
	}

	/** For a jar:file:/x.jar!/path URL, the absolute path of x.jar; null for any other URL. */
	public static String resolveJarAbsolutePath(URL url) {
		String text = url.toString();
		int separator = text.indexOf("!/");
		if (!text.startsWith("jar:file:") || separator < 0) {
			return null;
		}
		String path = URLDecoder.decode(text.substring("jar:file:".length(), separator), StandardCharsets.UTF_8);
		return new File(path).getAbsolutePath();
	}

	/** The jar that a jar: URL points into, or null when the URL is not inside a jar. */
	public static JarFile toJarFile(URL url) throws IOException {
		if (!"jar".equals(url.getProtocol())) {
			return null;
		}
		return ((JarURLConnection) url.openConnection()).getJarFile();
	}

	public static InputStream getFileInputStream(URL url) throws IOException {
		return url.openStream();
	}

	public static boolean accept(JarEntry entry, FilterMode mode, JarEntryFilter... filters) {
		for (JarEntryFilter filter : filters) {
			boolean accepted = filter.accept(entry);
			if (mode == FilterMode.OR && accepted) {
				return true;
			}
			if (mode == FilterMode.AND && !accepted) {
				return false;
			}
		}
		return mode == FilterMode.AND;
	}

	/** Writes the accepted entries of the jar under the target directory, keeping their paths. */
	public static void extract(File jar, File targetDirectory, FilterMode mode, JarEntryFilter... filters) throws IOException {
		try (JarFile jarFile = new JarFile(jar)) {
			Enumeration<JarEntry> entries = jarFile.entries();
			while (entries.hasMoreElements()) {
				JarEntry entry = entries.nextElement();
				if (!accept(entry, mode, filters)) {
					continue;
				}
				File target = new File(targetDirectory, entry.getName());
				if (!target.getCanonicalPath().startsWith(targetDirectory.getCanonicalPath())) {
					continue;
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				try (InputStream in = jarFile.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
					in.transferTo(out);
				}
			}
		}
	}
}
