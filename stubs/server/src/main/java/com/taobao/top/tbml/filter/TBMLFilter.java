/*
 * Stand-in for the TBML HTML/CSS filter library (outside code that no registry serves): filters HTML
 * by a filter configuration (see TBMLConfig). Tags that are not allowed are removed with their
 * content, attributes that the tag does not allow are removed, CSS attributes such as style keep
 * their allowed declarations, and the configured tag and attribute callbacks run. Each removal is
 * told to the FilteredLogger. The parsing is jsoup's.
 */
package com.taobao.top.tbml.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

import com.taobao.top.tbml.attribute.AttributeCallback;
import com.taobao.top.tbml.config.GlobalConfig;
import com.taobao.top.tbml.config.TBMLConfig;
import com.taobao.top.tbml.css.filter.CssFilter;
import com.taobao.top.tbml.logger.FilteredLogger;
import com.taobao.top.tbml.logger.FilteredReason;
import com.taobao.top.tbml.tag.TagCallback;

public class TBMLFilter {

	private final String configId;
	private final FilteredLogger logger;
	private final TBMLConfig config;
	private Map<String, Object> contextMap = new HashMap<String, Object>();

	public TBMLFilter(String configId, FilteredLogger logger) {
		this(configId, logger, GlobalConfig.getCurrentVersion());
	}

	public TBMLFilter(String configId, FilteredLogger logger, String version) {
		this.configId = configId;
		this.logger = logger;
		this.config = TBMLConfig.get(configId, version);
	}

	public String getConfigId() {
		return configId;
	}

	public Map<String, Object> getContextMap() {
		return contextMap;
	}

	public void setContextMap(Map<String, Object> contextMap) {
		this.contextMap = contextMap;
	}

	/** A CSS filter of this configuration, for style sheets and style attributes. */
	public CssFilter getCssFilter() {
		return new CssFilter(config.getCssConfig(), logger);
	}

	/** The allowed part of the HTML; the second argument is not used. */
	public String filter(String html, String unused) {
		if (html == null) {
			return null;
		}
		Document document = Document.createShell("");
		document.outputSettings().prettyPrint(false);
		document.body().appendChildren(Parser.htmlParser().setTrackPosition(true).parseFragmentInput(html, document.body(), ""));
		for (Element child : new ArrayList<Element>(document.body().children())) {
			filterElement(child);
		}
		return document.body().html();
	}

	private void filterElement(Element element) {
		String tag = element.tagName().toLowerCase();
		Set<String> allowedAttributes = config.getAllowedAttributes(tag);
		if (allowedAttributes == null) {
			log(element, FilteredReason.INVALID_TAG, element.outerHtml(), "tagName", tag);
			element.remove();
			return;
		}
		String original = element.outerHtml();
		Map<String, String> attributes = new LinkedHashMap<String, String>();
		for (Attribute attribute : element.attributes()) {
			attributes.put(attribute.getKey().toLowerCase(), attribute.getValue());
		}
		for (Map.Entry<String, String> attribute : attributes.entrySet()) {
			String name = attribute.getKey();
			if (!allowedAttributes.contains(name)) {
				log(element, FilteredReason.INVALID_ATTR_NAME, original, "attrName", name);
				element.removeAttr(name);
				continue;
			}
			String value = attribute.getValue();
			if (config.isCssAttribute(name)) {
				value = getCssFilter().filterStyle(value);
			}
			String callbackClassName = config.getAttributeCallback(name);
			if (callbackClassName != null) {
				value = newInstance(callbackClassName, AttributeCallback.class).filterValue(this, value, attributes);
			}
			if (value == null || value.isEmpty()) {
				log(element, FilteredReason.INVALID_ATTR_VALUE, original, "attrName", name);
				element.removeAttr(name);
			} else {
				element.attr(name, value);
			}
		}
		for (Element child : new ArrayList<Element>(element.children())) {
			filterElement(child);
		}
		String tagCallbackClassName = config.getTagCallback(tag);
		if (tagCallbackClassName != null) {
			TagCallback callback = newInstance(tagCallbackClassName, TagCallback.class);
			callback.prepare();
			boolean data = !element.dataNodes().isEmpty();
			String text = callback.filterChildText(this, data ? element.data() : element.html());
			if (data) {
				element.empty().appendChild(new DataNode(text));
			} else {
				element.html(text);
			}
			if (!callback.checkTag(element.outerHtml(), original)) {
				log(element, FilteredReason.INVALID_TAG, original, "tagName", tag);
				element.remove();
			}
		}
	}

	private <T> T newInstance(String className, Class<T> type) {
		try {
			return type.cast(Class.forName(className, true, Thread.currentThread().getContextClassLoader()).getDeclaredConstructor().newInstance());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Can't make the callback " + className, e);
		}
	}

	private void log(Element element, FilteredReason reason, String content, String name, String value) {
		if (logger == null) {
			return;
		}
		Map<String, String> context = new HashMap<String, String>();
		context.put("errorId", reason.toString());
		context.put("filteredContent", content);
		context.put("row", String.valueOf(element.sourceRange().start().lineNumber()));
		context.put("col", String.valueOf(element.sourceRange().start().columnNumber()));
		context.put(name, value);
		logger.log(reason, context);
	}
}
