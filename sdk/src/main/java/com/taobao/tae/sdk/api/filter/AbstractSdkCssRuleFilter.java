/*
 * Base for CSS rule filters that collect error messages in a list, created lazily on first access,
 * which subclasses fill through addErrorMessage and which callers read through the getter.
 */
package com.taobao.tae.sdk.api.filter;

import com.google.common.collect.Lists;
import com.taobao.top.tbml.css.filter.CssRuleFilter;

import java.util.List;

/**
 * 抽象的SDK中的css规则校验过滤
 * 
 */
public abstract class AbstractSdkCssRuleFilter implements CssRuleFilter {

	/**
	 * 错误消息
	 */
	private List<String> errorMessagesListRecorder;

	/**
	 * 添加错误信息
	 * 
	 * @param errorMessage
	 * @return
	 */
	protected AbstractSdkCssRuleFilter addErrorMessage(String errorMessage) {
		this.getErrorMessagesListRecorder().add(errorMessage);
		return this;
	}

	/**
	 * @return the errorMessagesListRecorder
	 */
	public List<String> getErrorMessagesListRecorder() {
		// Because the list is created lazily, a null passed to the setter is replaced by a fresh
		// empty list on the next read.
		if (null == errorMessagesListRecorder) {
			errorMessagesListRecorder = Lists.newArrayList();
		}
		return errorMessagesListRecorder;
	}

	/**
	 * @param errorMessagesListRecorder
	 *            the errorMessagesListRecorder to set
	 */
	public void setErrorMessagesListRecorder(
			List<String> errorMessagesListRecorder) {
		this.errorMessagesListRecorder = errorMessagesListRecorder;
	}

}
