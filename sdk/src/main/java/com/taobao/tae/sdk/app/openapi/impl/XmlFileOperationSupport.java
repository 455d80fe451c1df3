/*
 * Serves as the base for the XML-file stores. It holds the store File, parses it into a dom4j
 * Document, finds or removes the first node matching an XPath, builds quoted XPath literals and
 * writes documents back pretty-printed in GBK. Subclasses call getDocument, change the tree, then
 * call writeDocument, so every change rewrites the whole file. xmlFileStore must be set before any
 * of these calls.
 */
package com.taobao.tae.sdk.app.openapi.impl;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class XmlFileOperationSupport {
	
	/**
	 * getClass() names the logger after the concrete subclass.
	 */
	protected Log log = LogFactory.getLog(getClass());
	
	protected File xmlFileStore;

	/**
	 * When the file is missing, this creates its parent folders and writes a document with an
	 * empty store root. An existing file is left untouched.
	 */
	public void setXmlFileStore(File xmlFileStore) {
		this.xmlFileStore = xmlFileStore;
		// A new store starts as an empty root element.
		if (!xmlFileStore.exists()) {
			xmlFileStore.getParentFile().mkdirs();
			writeDocument(xmlFileStore, DocumentHelper.createDocument(DocumentHelper.createElement("store")));
		}
	}

	public Element findElementByXpath(Document document, String xpathExpression) {
		// The cast assumes the expression selects an element. The result is null when nothing
		// matches.
		return (Element) document.selectSingleNode(xpathExpression);
	}

	public Element deleteElementByXpath(Document document,
			String xpathExpression) {
		// Returns the removed element, or null when nothing matched, in which case the document is
		// unchanged.
		Element itemElement = findElementByXpath(document, xpathExpression);
		if (itemElement != null) {
			itemElement.getParent().remove(itemElement);
		}
		return itemElement;
	}

	/**
	 * Quotes a value as an XPath string literal so that quotes in it cannot
	 * change the expression.
	 */
	protected String xpathLiteral(String value) {
		// String.valueOf turns null into the text "null". Examples: ab gives 'ab'; it's gives
		// "it's"; a'b"c gives concat('a',"'",'b"c').
		String text = String.valueOf(value);
		if (text.indexOf('\'') < 0) {
			return "'" + text + "'";
		}
		if (text.indexOf('"') < 0) {
			return "\"" + text + "\"";
		}
		return "concat('" + text.replace("'", "',\"'\",'") + "')";
	}

	public Document getDocument() {
		try {
			// Any read failure is rethrown with its cause.
			return constructDomcument(this.xmlFileStore);

		} catch (Exception e) {
			throw new RuntimeException("Failed to read XML store file " + this.xmlFileStore, e);
		}
	}

	public Document constructDomcument(File xmlFile) throws Exception {
		SAXReader reader = new SAXReader();
		// do not resolve external entities from the store file
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		return reader.read(xmlFile);
	}

	public void writeDocument(Document document) {
		writeDocument(this.xmlFileStore, document);
	}

	public void writeDocument(File xmlFile, Document document) {
		try {
			OutputFormat format = OutputFormat.createPrettyPrint();
			// The XML declaration and the bytes written both use GBK.
			format.setEncoding("GBK");
			XMLWriter output = new XMLWriter(new FileOutputStream(xmlFile),
					format);
			try {
				output.write(document);
			} finally {
				output.close();
			}
		} catch (Exception e) {			
			log.error("写入XML文件失败", e);
			// After logging, the failure is rethrown so callers can tell that the write failed.
			throw new RuntimeException("Failed to write XML store file " + xmlFile, e);
		}
	}
}
