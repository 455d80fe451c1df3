/* Stand-in for the outside library com.taobao.commons (not served by any registry): a file with the model read from it, and the file's time at that read. */
package com.taobao.commons.io.file.resource;

import java.io.File;

public final class ResourceFile<M> {

	private final File sourceFile;
	private volatile M model;
	private volatile long lastModified;

	ResourceFile(File sourceFile, M model) {
		this.sourceFile = sourceFile;
		update(model);
	}

	public File getSourceFile() {
		return sourceFile;
	}

	public M getModel() {
		return model;
	}

	/** Keeps the model and the file's current time. */
	public void update(M model) {
		this.model = model;
		this.lastModified = sourceFile.lastModified();
	}

	/** True when the file changed since the model was kept. */
	public boolean isModified() {
		return sourceFile.lastModified() != lastModified;
	}
}
