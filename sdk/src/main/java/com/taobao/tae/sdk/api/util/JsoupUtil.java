/*
 * Helpers over jsoup element trees: one builds a space-separated path of tag names from the top
 * element down to a given element, and the other collects an element together with all of its
 * descendant elements. Both methods work by recursion over the tree.
 */
package com.taobao.tae.sdk.api.util;

import com.google.common.collect.Lists;

import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

/**
 * JSOUP实用程序类
 * 
 * 
 */
public abstract class JsoupUtil {

	/**
	 * Throwing here stops any instance from being created, even through reflection.
	 */
	private JsoupUtil() throws Error{
		throw new Error();
	}

	/**
	 * 取得元素选择器名称，从嵌套的祖祖辈辈元素中获取。
	 * 
	 * @param element 元素
	 * @return 元素选择器名称
	 */
	public static String getElementSelectorName(Element element) {

		// Ancestors are written first, so for p inside div inside body inside html the result is
		// "html body div p".
		StringBuilder elementSelectorNameBuilder = new StringBuilder();

		// 定义父元素
		Element parentElement = element.parent();
		// 当前元素名称
		String elementName = element.nodeName();

		// 如果父元素存在且不是文档
		if (parentElement != null
				&& !Document.class.isAssignableFrom(parentElement.getClass())) {
			// 递归附加父元素名称
			elementSelectorNameBuilder
					.append(getElementSelectorName(parentElement));
			// 附加空格
			elementSelectorNameBuilder.append(" ");
		}

		// 附加当前元素名称
		elementSelectorNameBuilder.append(elementName);
		// The names carry no ids, classes or positions, so sibling elements with the same tag path
		// give the same string.
		return elementSelectorNameBuilder.toString();
	}

	/**
	 * 获取指定元素本身及其所有后代元素
	 * 
	 * @param rootElement
	 *            指定元素
	 * @return 指定元素及其所有后代元素列表
	 */
	public static List<Element> getAllElements(Element rootElement) {

		List<Element> elements = Lists.newArrayList();
		// Pre-order: each element comes before its descendants, and siblings keep document order.
		elements.add(rootElement);

		for (Node node : rootElement.childNodes()) {

			// Text, comment and other non-element nodes are skipped, along with anything beneath
			// them.
			if (node instanceof Element) {

				Element element = (Element) node;
				elements.addAll(getAllElements(element));
			}
		}

		return elements;

	}

}
