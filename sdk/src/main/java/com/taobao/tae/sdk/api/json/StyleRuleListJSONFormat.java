/*
 * Turns a list of CSS style rules into a single-quoted, JSON-like fragment of the form
 * 'rules':[...] rather than a complete object. format hands the list to convertStyleRulesToJSON,
 * which renders each rule through convertStyleRuleToJSON. That method joins a selectors array from
 * convertStyleSelectorToJSON with an optional properties array from
 * convertStyleDeclarationsToJSON, which renders each entry through convertStyleDeclarationToJSON.
 * Output is built by string concatenation, with single quotes in selectors and values replaced by
 * double quotes.
 */
package com.taobao.tae.sdk.api.json;

import com.taobao.commons.css.StyleDeclaration;
import com.taobao.commons.css.StyleDeclarations;
import com.taobao.commons.css.StyleRule;
import com.taobao.commons.css.StyleSelector;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 将{@link StyleRule}转换成指定格式的JSON字符串。<br />
 * JSON格式如下:<code>
 * 'rules':[{'selectors':['div.content-middle'],
 * 'properties':[{'name': 'background-color', 'value': '#f00'}]}]
 * </code>
 */
public class StyleRuleListJSONFormat implements JSONFormat<List<StyleRule>> {

	@Override
	public String format(List<StyleRule> styleRuleList) {
		return convertStyleRulesToJSON(styleRuleList);
	}

	private String convertStyleRulesToJSON(List<StyleRule> styleRuleList) {
		StringBuilder json = new StringBuilder("'rules':[");

		// A null list counts as empty and yields 'rules':[]; commas go between items only, never
		// after the last.
		final int size = (styleRuleList == null ? 0 : styleRuleList.size());
		StyleRule rule;
		String ruleJSON;
		for (int i = 0; i < size; i++) {
			rule = styleRuleList.get(i);
			ruleJSON = convertStyleRuleToJSON(rule);
			json.append(ruleJSON);
			if (i < size - 1) {
				json.append(",");
			}
		}
		json.append("]");
		return json.toString();
	}

	private String convertStyleRuleToJSON(StyleRule rule) {
		String selectorJSON = convertStyleSelectorToJSON(rule
				.getStyleSelector());
		String declarationsJSON = convertStyleDeclarationsToJSON(rule
				.getStyleDeclarations());
		StringBuilder json = new StringBuilder("{").append(selectorJSON);
		// A rule with no declarations gets no properties key at all, e.g. {'selectors':['p']}.
		if (declarationsJSON.length() > 0) {
			json.append(",").append(declarationsJSON);
		}
		json.append("}");
		return json.toString();
	}

	private String convertStyleSelectorToJSON(StyleSelector selector) {
		String name = selector.getName();
		// A grouped selector is split on commas and each part is trimmed, so "div.a, p.b" becomes
		// 'selectors':['div.a','p.b'].
		String[] selectorNames = name.split(",");
		final int length = (selectorNames == null ? 0 : selectorNames.length);
		StringBuilder json = new StringBuilder("'selectors':[");
		String selectorName;
		for (int i = 0; i < length; i++) {
			selectorName = selectorNames[i];
			json.append("'").append(StringUtils.replace(selectorName.trim(), "'", "\"")).append("'");
			if (i < length - 1) {
				json.append(",");
			}
		}

		json.append("]");
		return json.toString();
	}

	private String convertStyleDeclarationsToJSON(StyleDeclarations declarations) {
		final int size = (declarations == null ? 0 : declarations.size());
		// Null or empty declarations return an empty string, which the caller reads as the signal
		// to omit the properties key.
		if (size < 1) {
			return "";
		}
		// The declarations are copied into a list for indexed reads, but the loop bound still
		// comes from size(), so the two counts must agree.
		List<StyleDeclaration> declarationList = new ArrayList<>(
				declarations.getStyleProperties());
		StringBuilder json = new StringBuilder("'properties':[");
		StyleDeclaration declaration;
		String declarationJSON;
		for (int i = 0; i < size; i++) {
			declaration = declarationList.get(i);
			declarationJSON = convertStyleDeclarationToJSON(declaration);
			json.append(declarationJSON);
			if (i < size - 1) {
				json.append(",");
			}
		}
		json.append("]");
		return json.toString();
	}

	private String convertStyleDeclarationToJSON(StyleDeclaration declaration) {
		String name = declaration.getStylePropertyName().getName();
		String value = declaration.getStylePropertyValue().getValue();
		// Only the value has its single quotes swapped for double quotes; the property name is
		// appended as given.
		value = StringUtils.replace(value, "'", "\"");
		StringBuilder json = new StringBuilder("{'name': '").append(name)
				.append("', 'value': '").append(value).append("'}");
		return json.toString();
	}
}
