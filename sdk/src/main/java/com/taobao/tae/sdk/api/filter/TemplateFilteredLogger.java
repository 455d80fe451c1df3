/*
 * Turns each filtered event into a localized message and appends it to the caller's list. The list
 * reference is stored, so the caller sees every message.
 */
package com.taobao.tae.sdk.api.filter;

import com.taobao.top.tbml.logger.FilteredLogger;
import com.taobao.top.tbml.logger.FilteredReason;
import com.taobao.top.tbml.logger.MessageBundle;

import java.util.List;
import java.util.Map;

public class TemplateFilteredLogger implements FilteredLogger {
	private List<String> record;
	private MessageBundle messageBundle;
	public TemplateFilteredLogger(List<String> record, MessageBundle messageBundle){
		this.record = record;
		this.messageBundle = messageBundle;
	}
	@Override
	public void log(FilteredReason reason, Map<String, String> para) {
		record.add(messageBundle.getMessage(reason, para));
	}

}
