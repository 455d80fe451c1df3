/* Stand-in for the outside library com.taobao.commons (not served by any registry): one cache shared by all threads. */
package com.taobao.commons.io.file.resource;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultResourceFileModelCache<M> implements ResourceFileModelCache<M> {

	private final Map<File, ResourceFile<M>> entries;

	protected DefaultResourceFileModelCache(Map<File, ResourceFile<M>> entries) {
		this.entries = entries;
	}

	public static <M> ResourceFileModelCache<M> newInstance() {
		return new DefaultResourceFileModelCache<M>(new ConcurrentHashMap<File, ResourceFile<M>>());
	}

	protected Map<File, ResourceFile<M>> entries() {
		return entries;
	}

	@Override
	public ResourceFile<M> getResourceFile(File sourceFile) {
		return entries().get(sourceFile);
	}

	@Override
	public ResourceFile<M> put(File sourceFile, M model) {
		ResourceFile<M> resourceFile = new ResourceFile<M>(sourceFile, model);
		entries().put(sourceFile, resourceFile);
		return resourceFile;
	}
}
