/* Stand-in for the TBML HTML/CSS filter library (outside code that no registry serves): reads the configuration files by name. */
package com.taobao.top.tbml.resourceloader;

public abstract class FileLoader {

	public abstract TBMLFile load(String name);
}
