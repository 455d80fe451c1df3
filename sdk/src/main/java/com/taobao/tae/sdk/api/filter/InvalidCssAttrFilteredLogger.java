/*
 * Filtered logger that sorts CSS rejections into two caller-supplied lists. Invalid property names
 * are recorded raw from the context, and invalid values are recorded as bundle messages.
 */
package com.taobao.tae.sdk.api.filter;

import com.taobao.top.tbml.logger.FilteredLogger;
import com.taobao.top.tbml.logger.FilteredReason;
import com.taobao.top.tbml.logger.MessageBundle;

import java.util.List;
import java.util.Map;

public class InvalidCssAttrFilteredLogger implements FilteredLogger {

	private List<String> filterCssName;

	private List<String> filterCssValue;

	private MessageBundle messageBundle;

	public InvalidCssAttrFilteredLogger(List<String> filterCssName,
			List<String> filterCssValue, MessageBundle messageBundle) {
		// The lists are kept by reference and appended to in place, so the caller reads results
		// from its own lists.
		this.filterCssName = filterCssName;
		this.filterCssValue = filterCssValue;
		this.messageBundle = messageBundle;
	}

	@Override
	public void log(FilteredReason reason, Map<String, String> context) {
		// Reasons other than these two are ignored.
		if (reason == FilteredReason.INVALID_CSS_ATTR_NAME) {
			filterCssName.add(context.get("propertyName"));
		}
		if (reason == FilteredReason.INVALID_CSS_ATTR_VALUE) {
			filterCssValue.add(messageBundle.getMessage(reason, context));
		}
	}

}
