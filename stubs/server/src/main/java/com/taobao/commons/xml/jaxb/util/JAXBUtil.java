/* Stand-in for the outside library com.taobao.commons (not served by any registry): XML binding through JAXB. */
package com.taobao.commons.xml.jaxb.util;

import com.taobao.commons.xml.jaxb.JAXBDeserializer;
import com.taobao.commons.xml.jaxb.JAXBManager;
import com.taobao.commons.xml.jaxb.JAXBSerializer;

public final class JAXBUtil {

	private static final JAXBManager manager = new JAXBManager();

	private JAXBUtil() {
	}

	public static JAXBDeserializer loadJAXBDeserializer() {
		return manager;
	}

	public static JAXBSerializer loadJAXBSerializer() {
		return manager;
	}
}
