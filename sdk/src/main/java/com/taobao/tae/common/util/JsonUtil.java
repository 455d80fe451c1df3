/*
 * Converts between JSON and objects through JacksonUtil. Parsing to a Class delegates to
 * JacksonUtil.parse, while parsing to a TypeReference and writing JSON each take a fresh mapper
 * from newObjectMapper.
 */
package com.taobao.tae.common.util;

import com.taobao.tae.sdk.api.util.JacksonUtil;

import java.io.IOException;

import org.codehaus.jackson.type.TypeReference;

/**
 * JSON to objects and back, on JacksonUtil's mapper; malformed JSON throws IllegalArgumentException.
 */
public final class JsonUtil {

	private JsonUtil() {
	}

	public static Object parseJson(String json, Class<?> type) {
		return JacksonUtil.parse(json, type);
	}

	public static Object parseJson(String json, TypeReference<?> type) {
		try {
			return JacksonUtil.newObjectMapper().readValue(json, type);
		} catch (IOException e) {
			// A TypeReference keeps generic types, such as a List of Maps, that a plain Class
			// cannot carry.
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	public static String toJson(Object object) {
		try {
			return JacksonUtil.newObjectMapper().writeValueAsString(object);
		} catch (IOException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}
}
