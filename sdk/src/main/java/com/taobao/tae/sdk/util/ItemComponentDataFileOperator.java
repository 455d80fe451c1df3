/*
 * Reads, adds and removes item ids kept in an XML data file shaped as a params root holding param
 * elements with a name attribute, each holding item elements with an id attribute. The File-based
 * methods first call checkDatafile, which creates a missing file with an empty params root. They
 * then parse it with a reader from createReader, change the tree and rewrite the whole file. Parse
 * and write errors are logged and not thrown.
 */
package com.taobao.tae.sdk.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

/**
 * 宝贝组件数据读取和存储类。
 */
public class ItemComponentDataFileOperator {

	private static Logger logger = Logger.getLogger(ItemComponentDataFileOperator.class);

	/**
	 * 从宝贝组件的解析文件中读取宝贝ID列表,目前不需要读取宝贝名。
	 * 
	 * @param dataFile
	 *            dataFile 模块数据文件
	 * @param paramName
	 *            要读取以及存储的宝贝参数名
	 */
	public static List<String> parserItemIdsFromDataFile(File dataFile, String paramName) {

		// A missing file is created first, so a first call returns an empty list; only a failed
		// creation returns the immutable shared empty list, while every other path returns a new
		// mutable list.
		if (!checkDatafile(dataFile)) {
			return Collections.emptyList();
		}
		List<String> itemIds = new ArrayList<String>();

		try {
			SAXReader reader = createReader();
			// 读取XML文件
			Document document = reader.read(dataFile);

			// Selects, in document order, every item with an id under the param whose name equals
			// paramName; the name sits between single quotes in the XPath, so it must not contain
			// one.
			List<Element> items = document.selectNodes("/params/param[@name='" + paramName + "']/item[@id]");
			for (Element item : items) {
				itemIds.add(item.attributeValue("id"));
			}
		} catch (DocumentException e) {
			// The read fails before any id is collected, so a parse error yields an empty list.
			logger.error("读取宝贝选择组件数据错误", e);
		}
		return itemIds;
	}

	/**
	 * 保存从组件中传递过来的数据ID以及名称参数。将其按照约定的格式保存到配置文件，目前不需要存储宝贝名。
	 * 
	 * @param dataFile
	 *            dataFile 模块数据文件，即包含模块所有的数据
	 * @param itemIds
	 *            多个宝贝ID
	 * @param paramName
	 *            要读取以及存储的宝贝参数名
	 */
	public static void saveItemIdsToDataFile(File dataFile, String[] itemIds, String paramName) {

		if (!checkDatafile(dataFile)) {
			return;
		}

		try {
			SAXReader reader = createReader();
			// 读取XML文件

			Document document = reader.read(dataFile);
			// items is fetched once before the loop, so ids added in this call are not in it and
			// an id repeated in itemIds is added again; existing {1} with input {1,2,2} gives
			// {1,2,2}.
			List<Element> items = document.selectNodes("/params/param[@name='" + paramName + "']/item[@id]");

			for (String id : itemIds) {
				boolean hasChoosed = false;
				for (Element item : items) {
					// attributeValue is never null here because the XPath selects only items that
					// have an id attribute.
					if (item.attributeValue("id").equals(id)) {
						hasChoosed = true;
						break;
					}
				}

				// 如果之前未选中的情况
				if (!hasChoosed) {

					// The param is looked up again for each new id; when none exists one is
					// appended to the root, and later lookups in this call find it.
					Element itemsElement = (Element) document.selectSingleNode("/params/param[@name='" + paramName
							+ "']");
					if (itemsElement != null) {

						itemsElement.addElement("item").addAttribute("id", id);
					} else {
						itemsElement = document.getRootElement().addElement("param").addAttribute("name", paramName);
						itemsElement.addElement("item").addAttribute("id", id);
					}

				}

			}

			// The whole document is rewritten in place with the encoding declared by the default
			// output format.
			XMLWriter writer = new XMLWriter(new FileOutputStream(dataFile));
			writer.write(document);
			writer.close();

		} catch (DocumentException e) {
			logger.error("解析宝贝组件数据存储文件出错", e);
		} catch (IOException e) {
			logger.error("写入宝贝组件数据出错", e);
		}

	}

	/**
	 * 从宝贝组件的展示数据中读取宝贝ID列表,目前不需要读取宝贝名。
	 * 
	 * @param dataFileContent
	 *            dataFile 模块数据文件内容
	 * @param paramName
	 *            要读取以及存储的宝贝参数名
	 * @return 以逗号分隔的宝贝ID
	 */
	public static String parserItemIdsFromDataFile(String dataFileContent, String paramName) {

		// Works on XML text directly and never creates or writes a file.
		StringBuilder builder = new StringBuilder();
		try {
			SAXReader reader = createReader();
			// 读取XML文件
			Document document = reader.read(new StringReader(dataFileContent));
			List<Element> items = document.selectNodes("/params/param[@name='" + paramName + "']/item[@id]");
			// Ids are joined with commas and no trailing separator, so ids 5 and 8 give "5,8"; no
			// matching items or a parse error give an empty string.
			for (int i = 0; i < items.size(); i++) {
				if (i > 0) {
					builder.append(",");
				}
				Element item = items.get(i);
				builder.append(item.attributeValue("id"));
			}
		} catch (DocumentException e) {
			logger.error("读取宝贝选择组件数据错误", e);
		}
		return builder.toString();
	}

	/**
	 * 删除组件中选择的宝贝
	 * 
	 * @param dataFile
	 *            dataFile 模块数据文件，即包含模块所有的数据
	 * @param itemIds
	 *            多个宝贝ID
	 * @param paramName
	 *            要读取以及存储的宝贝参数名
	 */
	public static void deleteItems(File dataFile, String[] itemIds, String paramName) {

		if (!checkDatafile(dataFile)) {
			return;
		}

		try {
			SAXReader reader = createReader();
			// 读取XML文件

			Document document = reader.read(dataFile);
			List<Element> items = document.selectNodes("/params/param[@name='" + paramName + "']/item[@id]");

			// Each item whose id equals any entry of itemIds is removed from its param; ids with
			// no matching item are ignored.
			for (Element item : items) {

				for (String id : itemIds) {
					if (item.attributeValue("id").equals(id)) {
						// This lookup cannot return null, since the matched item was selected
						// beneath this same param.
						Element itemsElement = (Element) document.selectSingleNode("/params/param[@name='" + paramName
								+ "']");
						itemsElement.remove(item);
					}
				}
			}

			// The file is rewritten even when no item matched.
			XMLWriter writer = new XMLWriter(new FileWriter(dataFile));
			writer.write(document);
			writer.close();

		} catch (DocumentException e) {
			logger.error("解析宝贝组件数据存储文件出错", e);
		} catch (IOException e) {
			logger.error("写入宝贝组件数据出错", e);
		}

	}

	/**
	 * 创建不加载外部实体的XML读取器
	 */
	private static SAXReader createReader() {
		SAXReader reader = new SAXReader();
		try {
			// External general and parameter entities and external DTD loading are turned off, so
			// parsing reads only the given document.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			// A rejected feature stops the later calls, and the reader is still returned with the
			// features set before it.
			logger.warn("设置XML解析器属性出错", e);
		}
		return reader;
	}

	/**
	 * 检查模块的数据文件是否存在，如果不存在，则创建该文件
	 * 
	 * @param dataFile
	 *            模块数据文件
	 * @return 如果创建失败，则返回false。
	 */
	private static boolean checkDatafile(File dataFile) {

		// An existing file is accepted without checking its content; a missing one receives a
		// document holding only an empty params root, which every XPath query here starts from.
		if (!dataFile.exists()) {
			try {
				dataFile.createNewFile();

				Document document = DocumentHelper.createDocument();
				document.addElement("params");

				XMLWriter writer = new XMLWriter(new FileWriter(dataFile));
				writer.write(document);
				writer.close();
			} catch (IOException e) {
				logger.error("创建模块数据存储文件出错,dataFile=" + dataFile.getAbsolutePath(), e);
				return false;
			}

		}

		return true;

	}

}
