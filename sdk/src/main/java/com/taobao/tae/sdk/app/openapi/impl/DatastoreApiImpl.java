/*
 * Stores string values as "item" elements, each with a "key" attribute and the value as CDATA,
 * under the root of an XML document reached through XmlFileOperationSupport. Every write loads the
 * document, edits it in memory and writes the whole document back; reads load it and find the item
 * with an XPath built by itemXpath. boundTableOps hands the same inherited xmlFileStore to a
 * TableOperationsImpl for the named table.
 */
package com.taobao.tae.sdk.app.openapi.impl;

import com.taobao.tae.sdk.app.openapi.DatastoreApi;
import com.taobao.tae.sdk.app.openapi.TableOperations;
import com.taobao.tae.sdk.service.annotation.TaeOpenService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * {@link DatastoreApi}的实现,使用XML做存储.
 * 
 */
@TaeOpenService
public class DatastoreApiImpl extends XmlFileOperationSupport implements DatastoreApi {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public TableOperations boundTableOps(String table, Map<String, Object> option) {
		return new TableOperationsImpl(table, this.xmlFileStore);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean put(String key, String value) {
		try {
			Document document = getDocument();
			Element itemElement = findElementByXpath(document, itemXpath(key));
			if (itemElement != null) {
				// 修改
				itemElement.clearContent();
				itemElement.addCDATA(value);
			} else {
				// 添加
				itemElement = document.getRootElement().addElement("item");
				itemElement.addAttribute("key", key);
				itemElement.addCDATA(value);
			}
			// Nothing is persisted until this write; an exception at any step is printed and the
			// method returns false.
			writeDocument(document);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String get(String key) {
		String xpath = itemXpath(key);
		Element itemElement = findElementByXpath(getDocument(), xpath);
		if (itemElement != null)
			return itemElement.getText();
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean delete(String key) {
		// Any exception from loading, deleting or writing makes the result false.
		String xpath = itemXpath(key);
		try {
			Document document = getDocument();
			deleteElementByXpath(document, xpath);
			writeDocument(document);
			return true;
		} catch (Exception e) {
			// ignore
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Map<String, String> mget(List<String> keys) {
		Map<String, String> values = new HashMap<String, String>();
		for (String key : keys) {
			String value = get(key);
			// Keys with no stored item are left out of the result map.
			if (value != null)
				values.put(key, value);
		}
		return values;
	}

	/**
	 * 构造按key查找item的xpath，key作为XPath字符串字面量引用.
	 * 
	 * @param key
	 *            Key
	 * @return xpath
	 */
	private static String itemXpath(String key) {
		// String.valueOf turns a null key into the text "null", which is then matched like any
		// other key.
		String text = String.valueOf(key);
		String literal;
		if (text.indexOf('\'') < 0) {
			literal = "'" + text + "'";
		} else if (text.indexOf('"') < 0) {
			// A key with a single quote but no double quote is wrapped in double quotes, so a'b
			// becomes "a'b".
			literal = "\"" + text + "\"";
		} else {
			// 同时含有单引号和双引号时用concat拼接
			literal = "concat('" + text.replace("'", "',\"'\",'") + "')";
		}
		return "//item[@key=" + literal + "]";
	}
}
