/* Stand-in for the outside library com.taobao.commons (not served by any registry): a file as one poll of the monitor saw it. */
package com.taobao.commons.io.file.monitor;

import java.io.File;

public class MonitoredFileObject {

	private final File file;
	private final long lastModified;
	private final boolean exists;

	public MonitoredFileObject(File file) {
		this.file = file;
		this.exists = file.exists();
		this.lastModified = file.lastModified();
	}

	public File toFile() {
		return file;
	}

	public String getPath() {
		return file.getPath();
	}

	public long getLastModified() {
		return lastModified;
	}

	public boolean exists() {
		return exists;
	}
}
