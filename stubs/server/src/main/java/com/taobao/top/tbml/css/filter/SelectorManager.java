/* Stand-in for the TBML HTML/CSS filter library (outside code that no registry serves): the selectors of the rule being filtered. */
package com.taobao.top.tbml.css.filter;

import java.util.ArrayList;

public class SelectorManager {

	private final CssFilter cssFilter;
	private final ArrayList<ArrayList<String>> selectors = new ArrayList<ArrayList<String>>();
	private int currSelectorLeftParenthesis;
	private int currSelectorRightParenthesis;

	public SelectorManager(CssFilter cssFilter) {
		this.cssFilter = cssFilter;
	}

	public CssFilter getCssFilter() {
		return cssFilter;
	}

	public void clear() {
		selectors.clear();
	}

	public void add(ArrayList<String> selector) {
		selectors.add(selector);
	}

	/** The groups of the rule; a group holds the text of one comma-separated selector. */
	public ArrayList<ArrayList<String>> getSelectors() {
		ArrayList<ArrayList<String>> nonEmpty = new ArrayList<ArrayList<String>>();
		for (ArrayList<String> selector : selectors) {
			if (!selector.isEmpty()) {
				nonEmpty.add(selector);
			}
		}
		return nonEmpty;
	}

	/** Whether css[start, end) is a selector that the configuration allows. */
	public boolean isValid(char[] css, int start, int end) {
		return cssFilter.getConfig().isValidSelector(new String(css, start, end - start));
	}

	public int getCurrSelectorLeftParenthesis() {
		return currSelectorLeftParenthesis;
	}

	public void setCurrSelectorLeftParenthesis(int offset) {
		this.currSelectorLeftParenthesis = offset;
	}

	public int getCurrSelectorRightParenthesis() {
		return currSelectorRightParenthesis;
	}

	public void setCurrSelectorRightParenthesis(int offset) {
		this.currSelectorRightParenthesis = offset;
	}

	/** The selectors joined by commas, each after the filter's selector prefix. */
	public StringBuilder toStringBuilder() {
		StringBuilder builder = new StringBuilder();
		String prefix = cssFilter.getSelectorPrefixWithSpace() == null ? "" : cssFilter.getSelectorPrefixWithSpace();
		for (ArrayList<String> selector : getSelectors()) {
			for (String part : selector) {
				if (builder.length() > 0) {
					builder.append(',');
				}
				builder.append(prefix).append(part.trim());
			}
		}
		return builder;
	}
}
