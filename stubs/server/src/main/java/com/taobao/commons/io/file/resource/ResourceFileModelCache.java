/* Stand-in for the outside library com.taobao.commons (not served by any registry): models read from files, kept by file. */
package com.taobao.commons.io.file.resource;

import java.io.File;

public interface ResourceFileModelCache<M> {

	/** The kept entry of the file, or null. */
	ResourceFile<M> getResourceFile(File sourceFile);

	/** Keeps the model for the file and returns its entry. */
	ResourceFile<M> put(File sourceFile, M model);
}
