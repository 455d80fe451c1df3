/*
 * Gives row access to one named table inside the shared XML store file. A table element holds row
 * elements, and each row holds named column elements with CDATA text. Every call re-reads the
 * file, and updateRow and deleteRow write the whole document back. The store file is set directly
 * in the constructor, bypassing setXmlFileStore, so the file is not created here and has to exist
 * already.
 */
package com.taobao.tae.sdk.app.openapi.impl;

import com.taobao.tae.sdk.app.openapi.TableOperations;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;

public class TableOperationsImpl extends XmlFileOperationSupport implements TableOperations{

	private String tableName;
	
	
	public  TableOperationsImpl(String name,File xmlFileStore){
		this.xmlFileStore = xmlFileStore;
		this.tableName = name;
	}

	@Override
		public Map<String, String> selectRow(String key, List<String> columns) {
		// When the row is missing, an empty map is returned rather than null.
		Map<String, String> row = new HashMap<String, String>();

		// Both names go through xpathLiteral. The first matching row under the first matching
		// table is used.
		Element rowElement = findElementByXpath(getDocument(),
				"//table[@key=" + xpathLiteral(tableName) + "]/row[@key=" + xpathLiteral(key) + "]");

		if (rowElement != null) {
			List<Element> columnElements = rowElement.elements("column");
			for (Element columnElement : columnElements) {
				String columName = columnElement.attributeValue("name");
				// A null or empty list means every column. For example, columns ["a"] on a row
				// with columns a and b yields only a. If two columns share a name, the later one
				// wins in the map.
				if (columns == null || columns.isEmpty()
						|| columns.contains(columName)) {
					row.put(columName, columnElement.getText());
				}
			}
		}
		return row;
	}

	@Override
	public void updateRow(String key, Map<String, String> value) {
		Document document = getDocument();
		Element tableElement = findElementByXpath(document, "//table[@key="
				+ xpathLiteral(tableName) + "]");
		// The table element is created on the first update for this name.
		if (tableElement == null) {
			tableElement = document.getRootElement().addElement("table");
			tableElement.addAttribute("key", tableName);
		}

		Element rowElement = findElementByXpath(document,
				"//table[@key=" + xpathLiteral(tableName) + "]/row[@key=" + xpathLiteral(key) + "]");

		if (rowElement == null) {
			rowElement = tableElement.addElement("row");
			rowElement.addAttribute("key", key);
		}
		// clearContent removes the child columns but not the key attribute, so afterwards the row
		// holds exactly the given map. An empty map leaves the row with no columns.
		rowElement.clearContent();

		for (Map.Entry<String, String> entry : value.entrySet()) {
			Element columElement = rowElement.addElement("column");			
			columElement.addAttribute("name", entry.getKey());
			columElement.addCDATA(entry.getValue());
		}
		// A write failure is not caught here and reaches the caller as a RuntimeException, unlike
		// in deleteRow.
		writeDocument(document);
	}

	@Override
	public void deleteRow(String key) {
		try {
			Document document = getDocument();
			deleteElementByXpath(document,
					"//table[@key=" + xpathLiteral(tableName) + "]/row[@key=" + xpathLiteral(key) + "]");
			// A missing row is ignored; a failure is logged.
			writeDocument(document);
		} catch (Exception e) {
			log.warn("Failed to delete row from table " + tableName, e);
		}
	}

}
