/*
 * Reads an XML rule file from the class path into two maps. The first maps each selector name
 * allowed in CSS to its permitted property names. The second maps selectors to the properties that
 * may carry important. All parsing happens in the constructor, so an instance is fixed once built
 * and the query methods only read the maps. A shared default instance and an extra instance for
 * the application-level file are both built eagerly when the class loads.
 */
package com.taobao.tae.sdk.api.filter;

import com.taobao.commons.lang.ClassLoaderUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * CSS过滤配置加载器
 * 
 */
public class CssConfigLoader {

	private Map<String, List<String>> allowedSelectorMap = new HashMap<String, List<String>>();

	private Map<String, List<String>> allowImportantSelectors = new HashMap<String, List<String>>();

	/**
	 * 默认的css配置规则class path
	 */
	public static final String DEFAULT_CSS_RULE_CNOFIG_CLASS_PATH = "META-INF/css-rule-config.xml";

    /**
     * 应用层额外的css配置规则
     */
    public static final String EXTRA_CSS_RULE_CNOFIG_CLASS_PATH = "/META-INF/config/extra-css-rules-config.xml";

	/**
	 * This is built during class initialization, so if the default file cannot be parsed, the
	 * IllegalArgumentException surfaces as an ExceptionInInitializerError when the class is first
	 * used.
	 */
	private static CssConfigLoader instance = new CssConfigLoader();

	public static CssConfigLoader EXTRA_INSTNACE = new CssConfigLoader(
			EXTRA_CSS_RULE_CNOFIG_CLASS_PATH);

	@SuppressWarnings("unchecked")
	public CssConfigLoader(String cssRuleConfigClassPath) throws IllegalArgumentException {
		try {
			SAXReader reader = new SAXReader();
			try {
				// External general and parameter entities are turned off before reading; if the
				// parser rejects these features, it keeps its defaults and parsing continues.
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// 解析器不支持时保持默认设置
			}
			URL cssRuleConfigURL = ClassLoaderUtil.getResource(cssRuleConfigClassPath);
			Document document = reader.read(cssRuleConfigURL);
			Element root = document.getRootElement();
			Element allowedSelectors = root.element("allowedSelectors");
			Iterator<Element> selectorIterator = allowedSelectors
					.elementIterator();
			// Each child's name attribute keys its property list, and a repeated name replaces the
			// earlier entry.
			while (selectorIterator.hasNext()) {
				Element selector = selectorIterator.next();
				allowedSelectorMap.put(selector.attributeValue("name"),
						parseProperties(selector));
			}
			Element importantPropertyRule = root
					.element("importantPropertyRule");
			Iterator<Element> importantPropertyRuleIterator = importantPropertyRule
					.elementIterator();
			while (importantPropertyRuleIterator.hasNext()) {
				Element selector = importantPropertyRuleIterator.next();
				// Unlike the allowed-selector keys, these keys are whitespace-normalized, so the
				// important lookup matches regardless of spacing.
				allowImportantSelectors.put(
						formatSelector(selector.attributeValue("name")),
						parseProperties(selector));
			}

		} catch (DocumentException e) {
			throw new IllegalArgumentException("加载CSS过滤规则失败", e);
		}
	}

	public CssConfigLoader() {
		this(DEFAULT_CSS_RULE_CNOFIG_CLASS_PATH);
	}

	/**
	 * Blank input gives "". Otherwise the name is trimmed and each whitespace run becomes one
	 * space, e.g. "  .nav   li " becomes ".nav li".
	 */
	private String formatSelector(String name) {
		if (StringUtils.isBlank(name)) {
			return "";
		}
		return name.trim().replaceAll("\\s+", " ");
	}

	@SuppressWarnings("unchecked")
	private List<String> parseProperties(Element selector) {
		List<String> allProperties = new ArrayList<String>();
		Iterator<Element> attributeIterator = selector.elementIterator();
		while (attributeIterator.hasNext()) {
			Element property = attributeIterator.next();
			// Collects the name attribute of every child element in document order, keeping
			// duplicates.
			allProperties.add(property.attributeValue("name"));
		}
		return allProperties;
	}

	/**
	 * CSS样式是否为允许的选择器范围内
	 * 
	 * @param selectorName
	 *            选择器名称
	 * @return true为允许的选择器范围内，否则false
	 */
	public boolean isAllowedSelector(String selectorName) {
		// The name is matched exactly as given, with no whitespace normalization.
		return allowedSelectorMap.containsKey(selectorName);
	}

	public boolean isAllowedAttributes(String attribute) {
		// Returns true only when every configured selector lists the attribute; with no selectors
		// configured the result is true.
		for (Map.Entry<String, List<String>> entry : allowedSelectorMap.entrySet()) {
			if (!entry.getValue().contains(attribute)) {
				return false;
			}
		}
		return true;
	}

	public static CssConfigLoader getInstance() {
		return instance;
	}

	/**
	 * 是否允许propertyName使用important
	 * 
	 * @param selector
	 * @param propertyName
	 * @return
	 */
	public boolean isAllowImportantForGivingSelectorAndPropertyName(
			String selector, String propertyName) {
		if (StringUtils.isBlank(selector) || StringUtils.isBlank(propertyName)) {
			return false;
		}
		// Normalized like the stored keys, so "a  b" matches the stored key "a b".
		String trimedSelector = formatSelector(selector);
		// The property name is trimmed, but the stored names are compared exactly as read from the
		// file.
		return allowImportantSelectors.containsKey(trimedSelector)
				&& allowImportantSelectors.get(trimedSelector).contains(
						propertyName.trim());
	}

}
