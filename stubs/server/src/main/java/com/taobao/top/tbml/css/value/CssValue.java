/* Stand-in for the TBML HTML/CSS filter library (outside code that no registry serves): the allowed values of one CSS property. */
package com.taobao.top.tbml.css.value;

import java.util.regex.Pattern;

import com.taobao.top.tbml.css.filter.CssFilter;

public class CssValue {

	private final Pattern pattern;

	public CssValue(Pattern pattern) {
		this.pattern = pattern;
	}

	/** The value when it matches the allowed pattern whole, else null. */
	public String filterValue(CssFilter filter, String value) {
		String trimmed = value.trim();
		return pattern.matcher(trimmed).matches() ? trimmed : null;
	}
}
