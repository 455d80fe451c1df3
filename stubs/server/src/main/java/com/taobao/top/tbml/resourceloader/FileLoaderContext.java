/* Stand-in for the TBML HTML/CSS filter library (outside code that no registry serves): the FileLoader in use; by default it reads class path resources. */
package com.taobao.top.tbml.resourceloader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class FileLoaderContext {

	private static volatile FileLoader fileLoader = new FileLoader() {
		@Override
		public TBMLFile load(String name) {
			TBMLFile file = new TBMLFile();
			file.setName(name);
			URL url = FileLoaderContext.class.getClassLoader().getResource(name.startsWith("/") ? name.substring(1) : name);
			if (url != null) {
				try (InputStream in = url.openStream()) {
					file.setContent(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				} catch (IOException e) {
					throw new IllegalStateException("Can't read " + url, e);
				}
			}
			file.setLastModified(System.currentTimeMillis());
			return file;
		}
	};

	private FileLoaderContext() {
	}

	public static FileLoader getFileLoader() {
		return fileLoader;
	}

	public static void setFileLoader(FileLoader loader) {
		fileLoader = loader;
	}
}
