/* Stand-in for the TBML HTML/CSS filter library (outside code that no registry serves): a named file that the filter reads its configuration from. */
package com.taobao.top.tbml.resourceloader;

public class TBMLFile {

	private String name;
	private String content;
	private long lastModified;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}
}
