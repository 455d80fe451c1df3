/* Stand-in for the outside library com.taobao.commons (not served by any registry): XML binding through JAXB. */
package com.taobao.commons.xml.jaxb;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;

public class JAXBManager implements JAXBDeserializer, JAXBSerializer {

	private static final Map<Class<?>, JAXBContext> contexts = new ConcurrentHashMap<Class<?>, JAXBContext>();

	private static JAXBContext context(Class<?> type) throws JAXBException {
		JAXBContext context = contexts.get(type);
		if (context == null) {
			context = JAXBContext.newInstance(type);
			contexts.put(type, context);
		}
		return context;
	}

	private static Schema schema(URL schemaURL) throws JAXBException {
		try {
			return SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(schemaURL);
		} catch (SAXException e) {
			throw new JAXBException("Can't read schema " + schemaURL, e);
		}
	}

	public Object deserialize(String xml, Class<?> type) throws JAXBException {
		return deserialize(xml, type, new JAXBDeserializerConfig());
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T deserialize(String xml, Class<T> type, JAXBDeserializerConfig config) throws JAXBException {
		Unmarshaller unmarshaller = context(type).createUnmarshaller();
		if (config.getSchemaURL() != null) {
			unmarshaller.setSchema(schema(config.getSchemaURL()));
		}
		return (T) unmarshaller.unmarshal(new StringReader(xml));
	}

	@Override
	public <T> String serialize(T object, JAXBSerializerConfig config) throws JAXBException {
		Marshaller marshaller = context(object.getClass()).createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_ENCODING, config.getEncoding());
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, config.isFormattedOutput());
		if (config.getSchemaLocation() != null) {
			marshaller.setProperty(Marshaller.JAXB_NO_NAMESPACE_SCHEMA_LOCATION, config.getSchemaLocation());
		}
		if (config.getSchemaURL() != null) {
			marshaller.setSchema(schema(config.getSchemaURL()));
		}
		StringWriter writer = new StringWriter();
		marshaller.marshal(object, writer);
		String xml = writer.toString();
		if (config.isFormattedOutput()) {
			xml = xml.replace("    ", " ".repeat(config.getIndent()));
		}
		return xml.replace("\n", config.getLineSeparator());
	}
}
