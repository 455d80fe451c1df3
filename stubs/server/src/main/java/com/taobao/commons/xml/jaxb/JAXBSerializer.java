/* Stand-in for the outside library com.taobao.commons (not served by any registry): XML binding through JAXB. */
package com.taobao.commons.xml.jaxb;

import javax.xml.bind.JAXBException;

public interface JAXBSerializer {

	<T> String serialize(T object, JAXBSerializerConfig config) throws JAXBException;
}
