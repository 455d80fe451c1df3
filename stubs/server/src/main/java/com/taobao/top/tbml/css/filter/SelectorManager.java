/* Stand-in for the TBML HTML/CSS filter library (outside code that no registry serves): the selectors of the rule being filtered. */
package com.taobao.top.tbml.css.filter;

import java.util.ArrayList;
import java.util.Arrays;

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

	/**
	 * The groups of the rule, one for each comma-separated selector, each holding the
	 * whitespace-separated pieces of the filter's selector prefix and then of the selector.
	 */
	public ArrayList<ArrayList<String>> getSelectors() {
		String prefix = cssFilter.getSelectorPrefixWithSpace() == null ? "" : cssFilter.getSelectorPrefixWithSpace().trim();
		ArrayList<ArrayList<String>> nonEmpty = new ArrayList<ArrayList<String>>();
		for (ArrayList<String> selector : selectors) {
			if (!selector.isEmpty()) {
				ArrayList<String> group = new ArrayList<String>();
				if (!prefix.isEmpty()) {
					group.addAll(Arrays.asList(prefix.split("\\s+")));
				}
				group.addAll(selector);
				nonEmpty.add(group);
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

	/** The selectors (see getSelectors) joined by commas, their pieces by spaces. */
	public StringBuilder toStringBuilder() {
		StringBuilder builder = new StringBuilder();
		for (ArrayList<String> selector : getSelectors()) {
			if (builder.length() > 0) {
				builder.append(',');
			}
			for (String part : selector) {
				if (!part.trim().isEmpty()) {
					builder.append(part.trim()).append(' ');
				}
			}
			builder.setLength(builder.length() - 1);
		}
		return builder;
	}
}
