/* Stand-in for the outside library com.taobao.commons (not served by any registry): copies a class path folder (in a jar or on disk) to a folder. */
package com.taobao.commons.io.resource;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.jar.JarFile;

import org.apache.commons.io.FileUtils;

import com.taobao.commons.util.filter.FilterMode;
import com.taobao.commons.util.jar.JarUtil;

public class URLResourceRelocator {

	private final URL source;
	private final File destination;

	public URLResourceRelocator(URL source, File destination) {
		this.source = source;
		this.destination = destination;
	}

	/** Copies the resource folder into the destination, keeping its path; returns the copied folder. */
	public File execute() throws IOException {
		if (source == null) {
			throw new IOException("No resource to relocate");
		}
		if ("jar".equals(source.getProtocol())) {
			final String entryName = ((JarURLConnection) source.openConnection()).getEntryName();
			JarFile jar = JarUtil.toJarFile(source);
			JarUtil.extract(new File(jar.getName()), destination, FilterMode.AND, entry -> entry.getName().startsWith(entryName));
			return new File(destination, entryName);
		}
		try {
			File folder = new File(source.toURI());
			File target = new File(destination, folder.getName());
			FileUtils.copyDirectory(folder, target);
			return target;
		} catch (URISyntaxException e) {
			throw new IOException(e);
		}
	}
}
