/* Stand-in for the outside library com.taobao.commons (not served by any registry): lists the entries of a jar below a jar: URL. */
package com.taobao.commons.util.scanner;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import com.taobao.commons.util.filter.FilterMode;
import com.taobao.commons.util.jar.JarUtil;

public final class JarEntryScanner {

	private static final JarEntryScanner singleton = new JarEntryScanner();

	public static JarEntryScanner getSingleton() {
		return singleton;
	}

	/** The accepted entries under the URL's entry path; only its direct children unless recursive. */
	public Set<JarEntry> scan(URL url, boolean recursive, FilterMode mode, JarUtil.JarEntryFilter[] filters) throws IOException {
		JarURLConnection connection = (JarURLConnection) url.openConnection();
		JarFile jarFile = connection.getJarFile();
		String base = connection.getEntryName() == null ? "" : connection.getEntryName();
		if (!base.isEmpty() && !base.endsWith("/")) {
			base = base + "/";
		}
		Set<JarEntry> entries = new LinkedHashSet<JarEntry>();
		Enumeration<JarEntry> all = jarFile.entries();
		while (all.hasMoreElements()) {
			JarEntry entry = all.nextElement();
			String name = entry.getName();
			if (!name.startsWith(base) || name.equals(base)) {
				continue;
			}
			String rest = name.substring(base.length());
			if (!recursive && rest.indexOf('/') >= 0 && rest.indexOf('/') < rest.length() - 1) {
				continue;
			}
			if (JarUtil.accept(entry, mode, filters)) {
				entries.add(entry);
			}
		}
		return entries;
	}
}
