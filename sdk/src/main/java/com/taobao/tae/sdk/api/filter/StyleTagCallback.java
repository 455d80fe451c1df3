/*
 * Gathers the text of every tag it is given into one CSS buffer and counts the tags. prepare must
 * run first, because it creates the buffer; checkTag accepts every tag, and the caller reads
 * getCssText and getCount afterwards.
 */
package com.taobao.tae.sdk.api.filter;

import com.taobao.top.tbml.filter.TBMLFilter;
import com.taobao.top.tbml.tag.TagCallback;

import java.io.IOException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.LineIterator;

public class StyleTagCallback implements TagCallback {
	private StringBuffer cssText;
	private int count;

	@Override
	public void prepare() {
		cssText = new StringBuffer();
		count = 0;
	}

	@Override
	public boolean checkTag(String text, String preChangeText) {
		// Appends preChangeText rather than text, flattened to one line. For example "a {\n
		// color: red;\n}" becomes "a {color: red;}".
		cssText.append(filterBlank(preChangeText));
		count++;
		return true;
	}

	@Override
	public String filterChildText(TBMLFilter filter, String text) {
		return text;
	}

	/**
	 * 去除每行首尾的空白字符，并将各行拼接成一行；读取失败时返回原内容
	 */
	private String filterBlank(String text){
		StringBuffer sb = new StringBuffer();
		try {
			LineIterator lineIterator = IOUtils.lineIterator(
					IOUtils.toInputStream(text, "UTF-8"), "UTF-8");
			while (lineIterator.hasNext()) {
				sb.append(lineIterator.nextLine().trim());
			}
		} catch (IOException e) {
			sb.append(text);
		}
		return sb.toString();
	}
	public StringBuffer getCssText() {
		return cssText;
	}

	public int getCount() {
		return count;
	}
}
