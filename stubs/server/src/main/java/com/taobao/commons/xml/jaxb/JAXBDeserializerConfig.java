/* Stand-in for the outside library com.taobao.commons (not served by any registry): XML binding through JAXB. */
package com.taobao.commons.xml.jaxb;

import java.net.URL;

public class JAXBDeserializerConfig {

	private String encoding = "UTF-8";
	private URL schemaURL;

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public URL getSchemaURL() {
		return schemaURL;
	}

	/** When set, the XML is validated against this schema while it is read. */
	public void setSchemaURL(URL schemaURL) {
		this.schemaURL = schemaURL;
	}
}
