/*
 * Stand-in for the TBML HTML/CSS filter library (outside code that no registry serves): loads the filter configurations through the FileLoader in use. A list file names one file a
 * line (blank lines and lines starting with # are skipped).
 */
package com.taobao.top.tbml.resourceloader;

import java.util.ArrayList;
import java.util.List;

import com.taobao.top.tbml.config.TBMLConfig;

public abstract class FileUpdater {

	protected abstract void update();

	/** Reads the list of utility files and loads each of them as a configuration file too. */
	protected void loadUtils(String listFileName) {
		scanFiles(listFileName);
	}

	/** Reads the list of configuration files and loads and registers each of them. */
	protected void scanFiles(String listFileName) {
		for (String name : readList(listFileName)) {
			TBMLFile file = FileLoaderContext.getFileLoader().load(name);
			if (file.getContent() != null && !file.getContent().trim().isEmpty()) {
				TBMLConfig.register(TBMLConfig.parse(file.getContent()));
			}
		}
	}

	private List<String> readList(String listFileName) {
		List<String> names = new ArrayList<String>();
		String content = FileLoaderContext.getFileLoader().load(listFileName).getContent();
		if (content != null) {
			for (String line : content.split("\\r?\\n")) {
				if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
					names.add(line.trim());
				}
			}
		}
		return names;
	}
}
