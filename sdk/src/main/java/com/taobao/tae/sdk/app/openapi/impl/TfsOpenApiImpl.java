/*
 * Keeps file contents as file elements in the XML store, each keyed by an 18-character random
 * alphanumeric key with the content as CDATA. Binary content is stored as its Base64 text. Reads
 * and saves parse the store with constructDomcument, log any failure and return null. deleteFile
 * goes through getDocument instead and reports failure as false.
 */
package com.taobao.tae.sdk.app.openapi.impl;

import com.taobao.tae.sdk.app.openapi.TfsOpenApi;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.RandomStringUtils;
import org.dom4j.Document;
import org.dom4j.Element;

public class TfsOpenApiImpl extends XmlFileOperationSupport implements TfsOpenApi {

	@Override
		public byte[] getBinaryFile(String fileKey) {
		String fileText = getFileText(fileKey);
		return Base64.decodeBase64(fileText);
	}

	@Override
	public String getFileText(String fileKey) {
		try {
			Document doc = constructDomcument(this.xmlFileStore);
			String xpath = "//file[@key=" + xpathLiteral(fileKey) + "]";
			// selectSingleNode returns only the first file element with this key.
			Element node = (Element) doc.selectSingleNode(xpath);
			if (node == null) {
				return null;
			}
			return node.getText();
		} catch (Exception e) {
			log.error("获取文件内容失败:" + fileKey, e);
			return null;
		}
	}

	@Override
		public String saveBinaryFile(byte[] content) {
		String text = Base64.encodeBase64String(content);
		return saveTextFile(text);
	}

	@Override
	public String saveTextFile(String content) {
		try {
			// A fresh random key is made on every save and returned to the caller as the handle
			// for later reads.
			String key = RandomStringUtils.randomAlphanumeric(18);			
			Document document = constructDomcument(this.xmlFileStore);			
			Element fileElement = document.getRootElement().addElement("file");
			fileElement.addAttribute("key", key);
			
			fileElement.addCDATA(content);			
			
			// This throws RuntimeException on failure, which the catch below turns into a null
			// return.
			writeDocument(this.xmlFileStore, document);
			return key;
		} catch (Exception e) {
			log.error("存入文件内容失败", e);
		}
		return null;
	}

	@Override
	public boolean deleteFile(String key) {
		try {
			Document document = getDocument();
			// A missing key is ignored and still yields true.
			deleteElementByXpath(document, "//file[@key="+xpathLiteral(key)+"]");			
			writeDocument(document);
			return true;
		} catch (Exception e) {			
			return false;
		}
	}

}
