/*
 * Renders the exception carried by a validation result as a single-quoted, JSON-like object with
 * the keys code, title, message, level and url, in that order. format returns an empty string when
 * there is no exception. Otherwise it gathers the fields into an insertion-ordered map through
 * createMap and serializes it with the one-argument toJSON, which writes each pair through the
 * two-argument toJSON.
 */
package com.taobao.tae.sdk.api.json;

import com.taobao.commons.validator.ValidationException;
import com.taobao.commons.validator.ValidationResult;
import com.taobao.commons.validator.ValidationResultStatus;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ValidationResultJSONFormat implements JSONFormat<ValidationResult<String>>{

	@Override
	public String format(ValidationResult<String> validationResult) {
		ValidationException ex=validationResult.getException();
		if(ex==null){
			return "";
		}
		
		final String displayName = ex.getErrorCodeLabel();
		final String errorCodeKey=ex.getErrorCodeKey();
		final String message = ex.getMessage();
		final String referenceURL = ex.getReferenceURL();
		ValidationResultStatus status=validationResult.getStatus();
		// The level is the numeric value of the result's status, written as a quoted string; a
		// status value of 2 gives 'level':'2'.
		final String statusNum = String.valueOf(status.getValue());
		
		Map<String, Object> map = createMap("code", errorCodeKey,
				"title", displayName, "message", message,
				"level", statusNum, "url", referenceURL);
		String json = toJSON(map);
		// The map is cleared only after its string has been built, so the returned text is
		// unaffected.
		map.clear();
		return json;
	}

	/**
	 * 如果keyValues为null或者keyValues.length为0，那么返回的Map对象是不可变的。<br>
	 * 如果keyValues是合法的，那么返回的Map对象是键值的插入顺序保明的。<br>
	 * 
	 * @param keyValues
	 * @return
	 */
	private Map<String, Object> createMap(String... keyValues) {
		final int size = (keyValues == null ? 0 : keyValues.length);

		Map<String, Object> map = (size == 0 ? Collections.<String, Object> emptyMap()
				: new LinkedHashMap<String, Object>());

		int i = 0;
		String key;
		String value;
		// Arguments are read in pairs, key then value, so the ten arguments passed by format
		// become five entries.
		while (i < size) {
			key = keyValues[i++];
			value = keyValues[i++];
			map.put(key, value);
		}
		return map;
	}
	/**
	 * 格式形如 {'name':'value', 'name2':'value2'}，当value值形如{...}时不加引号。
	 * 
	 * @param map
	 * @return
	 */
	private final String toJSON(Map<String, Object> map) {
		final int size = (map == null ? 0 : map.size());
		if (size == 0) {
			return "";
		}

		String key;
		String value;
		int count = 0;

		StringBuilder json = new StringBuilder("{");
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			key = entry.getKey();
			// A null value stays null, so it is written as an empty quoted string.
			value = (entry.getValue() == null ? null : String.valueOf(entry.getValue()));

			String keyValue = toJSON(key, value);
			json.append(keyValue);
			count++;
			if (count < size) {
				json.append(",");
			}
		}
		json.append("}");
		return json.toString();
	}

	private final String toJSON(String key, String value) {
		if (StringUtils.isBlank(key) && StringUtils.isBlank(value)) {
			return "";
		}
		String key_ = key.trim();
		// A null value becomes an empty string. Any other value is trimmed and each single quote
		// is escaped with a backslash, so it's becomes it\'s.
		String value_ = (value == null ? "" : handleSingleQuote(value.trim()));

		final StringBuilder json = new StringBuilder();
		json.append("'").append(key_).append("':");
		// A value already wrapped in braces is written without quotes so it stays a nested object,
		// e.g. 'data':{...}; anything else is quoted.
		if (value_.startsWith("{") && value_.endsWith("}")) {
			json.append(value_);
		} else {
			json.append("'").append(value_).append("'");
		}
		final String jsonString = json.toString();
		return jsonString;
	}

	private final String handleSingleQuote(String value) {
		return value.replace("'", "\\'");
	}
}
