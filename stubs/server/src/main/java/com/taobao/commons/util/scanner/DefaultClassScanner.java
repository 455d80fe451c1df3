/* Stand-in for the outside library com.taobao.commons (not served by any registry): finds classes in the folders and jars of the class path. */
package com.taobao.commons.util.scanner;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import com.taobao.commons.util.filter.Filter;

public class DefaultClassScanner implements ClassScanner {

	@Override
	public Set<Class<?>> scan(ClassLoader classLoader, String packageName, boolean recursive, Filter<Class<?>> filter,
			boolean initialize) throws IOException {
		Set<String> classNames = new LinkedHashSet<String>();
		String path = packageName.replace('.', '/');
		Enumeration<URL> urls = classLoader.getResources(path);
		while (urls.hasMoreElements()) {
			URL url = urls.nextElement();
			if ("jar".equals(url.getProtocol())) {
				JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
				Enumeration<JarEntry> entries = jar.entries();
				while (entries.hasMoreElements()) {
					String name = entries.nextElement().getName();
					if (name.startsWith(path + "/") && name.endsWith(".class")
							&& (recursive || name.indexOf('/', path.length() + 1) < 0)) {
						classNames.add(name.substring(0, name.length() - 6).replace('/', '.'));
					}
				}
			} else if ("file".equals(url.getProtocol())) {
				collect(new File(URLDecoder.decode(url.getPath(), StandardCharsets.UTF_8)), packageName, recursive, classNames);
			}
		}
		Set<Class<?>> classes = new LinkedHashSet<Class<?>>();
		for (String className : classNames) {
			if (className.indexOf('$') >= 0) {
				continue;
			}
			try {
				Class<?> type = Class.forName(className, initialize, classLoader);
				if (filter == null || filter.accept(type)) {
					classes.add(type);
				}
			} catch (ClassNotFoundException | LinkageError e) {
				// a class that can't be loaded is no candidate
			}
		}
		return classes;
	}

	private void collect(File directory, String packageName, boolean recursive, Set<String> classNames) {
		File[] files = directory.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				if (recursive) {
					collect(file, packageName + "." + file.getName(), true, classNames);
				}
			} else if (file.getName().endsWith(".class")) {
				classNames.add(packageName + "." + file.getName().substring(0, file.getName().length() - 6));
			}
		}
	}
}
