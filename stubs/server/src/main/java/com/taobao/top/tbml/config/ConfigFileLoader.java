/* Stand-in for the TBML HTML/CSS filter library (outside code that no registry serves): loads a class path file that is a configuration, or that lists configuration files (a <configs> element with <file> entries). */
package com.taobao.top.tbml.config;

import com.taobao.top.tbml.resourceloader.FileLoaderContext;
import com.taobao.top.tbml.resourceloader.TBMLFile;

public class ConfigFileLoader {

	public void load(String name) {
		TBMLFile file = FileLoaderContext.getFileLoader().load(name);
		if (file.getContent() == null) {
			throw new IllegalArgumentException("No TBML filter configuration " + name);
		}
		for (String listed : TBMLConfig.listedFiles(file.getContent())) {
			load(listed);
		}
		if (!TBMLConfig.isList(file.getContent())) {
			TBMLConfig.register(TBMLConfig.parse(file.getContent()));
		}
	}
}
