/*
 * Stand-in for the TBML HTML/CSS filter library (outside code that no registry serves): filters a
 * style sheet or a style attribute by the CSS part of a filter configuration. Rules whose selectors
 * are not allowed are dropped, and so are declarations whose property or value is not allowed;
 * comments and at-rules are dropped. Subclasses may replace the parsing of declarations
 * (dealAttributes) and their writing (attributesToStringBuilder).
 */
package com.taobao.top.tbml.css.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.taobao.top.tbml.css.config.CssConfig;
import com.taobao.top.tbml.css.config.CssConfigManager;
import com.taobao.top.tbml.css.value.CssValue;
import com.taobao.top.tbml.logger.FilteredLogger;
import com.taobao.top.tbml.logger.FilteredReason;

public class CssFilter {

	private static final Pattern RULE = Pattern.compile("([^{}]*)\\{([^{}]*)\\}");

	private final CssConfig cssConfig;
	private final FilteredLogger filteredLogger;
	protected List<CssAttribute> attrs = new ArrayList<CssAttribute>();
	protected SelectorManager selectorManager = new SelectorManager(this);
	private String declarations = "";
	/** The text being filtered, for the row and column of a log entry. */
	private String text = "";
	private String selectorPrefixWithSpace = "";
	private boolean filterStyle;

	public CssFilter(String configId, FilteredLogger logger) {
		this(CssConfigManager.getInstance(configId), logger);
	}

	public CssFilter(CssConfig config, FilteredLogger logger) {
		this.cssConfig = config;
		this.filteredLogger = logger;
	}

	public CssConfig getConfig() {
		return cssConfig;
	}

	public String getSelectorPrefixWithSpace() {
		return selectorPrefixWithSpace;
	}

	public boolean isFilterStyle() {
		return filterStyle;
	}

	/** This filter keeps no comments, so it never appends one. */
	public boolean appendLatestCommentsBeforeOffset(int offset, StringBuilder builder) {
		return false;
	}

	/** The allowed rules of the style sheet, each selector after the prefix. */
	public String filterCss(String css, String selectorPrefix) {
		filterStyle = false;
		selectorPrefixWithSpace = selectorPrefix.isEmpty() ? "" : selectorPrefix + " ";
		String text = this.text = css.replaceAll("(?s)/\\*.*?\\*/", "").replaceAll("@[^{};]*;", "");
		StringBuilder out = new StringBuilder();
		Matcher matcher = RULE.matcher(text);
		while (matcher.find()) {
			selectorManager.clear();
			boolean valid = true;
			for (String selector : matcher.group(1).split(",")) {
				char[] chars = selector.trim().toCharArray();
				if (chars.length == 0) {
					continue;
				}
				if (!selectorManager.isValid(chars, 0, chars.length)) {
					log(FilteredReason.INVALID_CSS_SELECTOR_NAME, selector.trim(), "selectorName", selector.trim());
					valid = false;
					break;
				}
				ArrayList<String> group = new ArrayList<String>();
				group.addAll(Arrays.asList(selector.trim().split("\\s+")));
				selectorManager.add(group);
			}
			declarations = matcher.group(2);
			if (valid) {
				dealAttributes();
				new DefaultCSSRuleFilter().applyFilter(selectorManager, attrs, out);
				getConfig().getCssRuleFilter().applyFilter(selectorManager, attrs, out);
			} else {
				log(FilteredReason.INVALID_CSS_RULE, matcher.group(), null, null);
			}
		}
		return out.toString();
	}

	/** The allowed declarations of a style attribute. */
	public String filterStyle(String style) {
		filterStyle = true;
		declarations = text = style;
		dealAttributes();
		return attributesToStringBuilder().toString();
	}

	/** Reads the declarations of the current rule into attrs, keeping the allowed ones. */
	protected void dealAttributes() {
		attrs.clear();
		for (String declaration : declarations.split(";")) {
			int colon = declaration.indexOf(':');
			if (declaration.trim().isEmpty()) {
				continue;
			}
			if (colon < 0) {
				log(FilteredReason.EXPECT_CSS_ATTR_NAME_END, declaration.trim(), "propertyName", declaration.trim());
				continue;
			}
			String name = declaration.substring(0, colon).trim();
			String value = declaration.substring(colon + 1).trim();
			CssValue valueFilter = getConfig().getAttributeFilter(name);
			if (valueFilter == null) {
				log(FilteredReason.INVALID_CSS_ATTR_NAME, declaration.trim(), "propertyName", name);
				continue;
			}
			String filtered = valueFilter.filterValue(this, value);
			if (filtered == null) {
				log(FilteredReason.INVALID_CSS_ATTR_VALUE, declaration.trim(), "propertyValue", value);
				continue;
			}
			CssAttribute attribute = new CssAttribute();
			attribute.setName(name);
			attribute.setValue(filtered);
			attrs.add(attribute);
		}
	}

	protected StringBuilder attributesToStringBuilder() {
		StringBuilder builder = new StringBuilder();
		for (CssAttribute attribute : attrs) {
			attribute.toStringBuilder(builder).append(';');
		}
		return builder;
	}

	private void log(FilteredReason reason, String content, String name, String value) {
		if (filteredLogger == null) {
			return;
		}
		Map<String, String> context = new HashMap<String, String>();
		context.put("errorId", reason.toString());
		context.put("filteredContent", content);
		String before = text.substring(0, Math.max(0, text.indexOf(content)));
		context.put("row", String.valueOf(before.split("\n", -1).length));
		context.put("col", String.valueOf(before.length() - before.lastIndexOf('\n')));
		if (name != null) {
			context.put(name, value);
		}
		filteredLogger.log(reason, context);
	}
}
