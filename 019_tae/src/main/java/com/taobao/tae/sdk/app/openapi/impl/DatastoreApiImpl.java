/*
 * Stores string values under string keys as item elements of the shared XML store file, with each
 * key in a key attribute and its value as CDATA. Each write reads the whole document, changes it
 * in memory and rewrites the file.
 */
package com.taobao.tae.sdk.app.openapi.impl;

import com.taobao.tae.sdk.app.openapi.DatastoreApi;
import com.taobao.tae.sdk.app.openapi.TableOperations;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;

public class DatastoreApiImpl extends XmlFileOperationSupport implements DatastoreApi{

	
	@Override
	public TableOperations boundTableOps(String table,Map<String,Object> option){
		// The returned table view reads and writes the same store file as this object.
		return new TableOperationsImpl(table,this.xmlFileStore);
	}
	
	@Override
	public boolean put(String k, String v) {
		try {
			Document document = getDocument();
			// xpathLiteral quotes the key, so a key containing quotes still matches exactly. Only
			// the first matching item is used.
			Element itemElement = findElementByXpath(document,"//item[@key=" + xpathLiteral(k) + "]");
			if(itemElement!=null){
				// Clearing first replaces the old value instead of adding a second CDATA section.
				itemElement.clearContent();
				itemElement.addCDATA(v);				
			}else{
				itemElement = document.getRootElement().addElement("item");
				itemElement.addAttribute("key", k);				
				itemElement.addCDATA(v);
			}
			writeDocument(document);
		} catch (Exception e) {
			e.printStackTrace();
			// Read failures, which getDocument throws as RuntimeException, also end here as false.
			return false;
		}
	
		return true;
	}

	@Override
		public String get(String k) {
		String xpath = "//item[@key=" + xpathLiteral(k) + "]";
		// Unlike put and delete, a read failure here reaches the caller as a RuntimeException.
		Element itemElement = findElementByXpath(getDocument(), xpath);
		if (itemElement != null) {
			return itemElement.getText();
		}

		return null;
	}

	@Override
		public boolean delete(String k) {
		try {
			Document document = getDocument();
			// A missing key is ignored, and the file is still rewritten and true returned.
			deleteElementByXpath(document, "//item[@key=" + xpathLiteral(k) + "]");
			writeDocument(document);
		} catch (Exception e) {		
			return false;
		}
		return true;
	}

	@Override
	public Map<String,String> mget(List<String> keys) {
		Map<String,String> values = new HashMap<String,String>();
		for(String key:keys){
			String value = get(key);
			// Keys with no stored value are left out, so the map can be smaller than the key list.
			if(value!=null){
				values.put(key, value);
			}
		}		
		return values;
	}

}
