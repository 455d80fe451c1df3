/* Stand-in for the outside library com.taobao.commons (not served by any registry): configures log4j from an XML file. */
package com.taobao.commons.logging.log4j;

import java.io.IOException;
import java.net.URL;

import org.apache.log4j.xml.DOMConfigurator;

public class Log4jInitializator {

	public void init(URL configuration) throws IOException {
		if (configuration == null) {
			throw new IOException("No log4j configuration");
		}
		DOMConfigurator.configure(configuration);
	}
}
