/*
 * Stores a non-blank attribute value in the filter's context map under the "scriptSrc" key and
 * returns null.
 */
package com.taobao.tae.sdk.app.util;

import com.taobao.top.tbml.attribute.AttributeCallback;
import com.taobao.top.tbml.filter.TBMLFilter;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ScriptScrAttributeCallback implements AttributeCallback {

	/**
	 * 上下文(context)中的key
	 */
	public static final String SCRIPT_SRC_VALUE_CONTEXT_NAME = "scriptSrc";

	@Override
	public String filterValue(TBMLFilter filter, String value,
			Map<String, String> attributes) {

		// Null, empty or whitespace-only values are skipped, so any value stored earlier under
		// this key is left as it was.
		if (StringUtils.isNotBlank(value)) {

			Map<String, Object> contextMap = filter.getContextMap();

			// 记录到context中
			contextMap.put(SCRIPT_SRC_VALUE_CONTEXT_NAME, value);

		}

		// attribute过滤回调中一般不会直接输出数据,默认给出null.
		return null;
	}

}
