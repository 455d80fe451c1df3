/*
 * Filtered logger that turns each filter reason and its context into a localized message and
 * appends the non-blank ones to its own list. The locale is fixed at construction and defaults to
 * the platform locale. The list is exposed through the getter, so callers read the collected
 * messages after filtering.
 */
package com.taobao.tae.sdk.api.filter;

import com.google.common.collect.Lists;
import com.taobao.top.tbml.logger.FilteredLogger;
import com.taobao.top.tbml.logger.FilteredReason;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang.StringUtils;

/**
 * 使用List来保存错误消息的FilteredLogger
 * 
 */
public class ErrorMessagesListRecorderFilteredLogger implements FilteredLogger {

	/**
	 * 错误消息集合
	 */
	@Nonnull
	private final List<String> errorMessagesListRecorder;

	/**
	 * 本地化信息
	 */
	@Nonnull
	private final Locale locale;

	/**
	 * 创建一个错误信息集合为空的ErrorMessagesListRecorderFilteredLogger，locale使用默认的
	 */
	public ErrorMessagesListRecorderFilteredLogger() {
		// Passing null through the one-argument constructor, which adds the default locale, yields
		// an empty list.
		this(null);
	}

	/**
	 * 根据指定的错误信息集合以及locale，构造一个ErrorMessagesListRecorderFilteredLogger
	 * 
	 * @param errorMessagesListRecorder
	 *            错误信息集合，如果为空，那么就创建一个长度为空的集合
	 * @param locale
	 *            指定的locale，如果为空，这使用默认的locale
	 */
	public ErrorMessagesListRecorderFilteredLogger(
			@Nullable final List<String> errorMessagesListRecorder,
			@Nullable final Locale locale) {
		// A supplied list is copied, so messages logged later are not added to the caller's list.
		this.errorMessagesListRecorder = errorMessagesListRecorder == null ? Lists
				.<String> newArrayList() : Lists
				.newArrayList(errorMessagesListRecorder);
		this.locale = locale == null ? Locale.getDefault() : locale;
	}

	/**
	 * 根据指定的错误信息集合，构造一个ErrorMessagesListRecorderFilteredLogger，locale使用默认的
	 * 
	 * @param errorMessagesListRecorder
	 *            错误信息集合，如果为空，那么就创建一个长度为空的集合
	 */
	public ErrorMessagesListRecorderFilteredLogger(
			@Nullable final List<String> errorMessagesListRecorder) {
		this(errorMessagesListRecorder, Locale.getDefault());
	}

	/**
	 * @return the errorMessagesListRecorder
	 */
	@Nonnull
	public List<String> getErrorMessagesListRecorder() {
		// Returns the live internal list rather than a copy, so it reflects every later log call.
		return errorMessagesListRecorder;
	}

	@Override
	public void log(FilteredReason reason, Map<String, String> context) {
		final String errorMessage = TbmlfilerConfigs.getMessageBundle(locale)
				.getMessage(reason, context);
		// Null or blank messages are skipped.
		if (StringUtils.isNotBlank(errorMessage)) {
			errorMessagesListRecorder.add(errorMessage);
		}
	}

}
