/*
 * Validates a module ID string. A null or empty ID throws. An ID that is not printable ASCII gets
 * a single code 1 error and stops there. Otherwise each forbidden character found adds a code 3
 * error, and each uppercase letter adds a code 2 error with its 1-based position. If the results
 * are still empty after that, a normal result holding the ID is added.
 */
package com.taobao.tae.sdk.api.validator;

import com.taobao.commons.validator.AbstractValidator;
import com.taobao.commons.validator.ValidationResult;
import com.taobao.commons.validator.ValidationResults;
import com.taobao.commons.validator.Validators;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 模块ID校验器。
 */
public class ModuleIDValidator extends AbstractValidator<String, String> {
	/**
	 * The keys are forbidden substrings and the values are their display names. LinkedHashMap
	 * keeps insertion order, which fixes the order in which code 3 errors appear.
	 */
	static final Map<String, String> invalidCharactersMap;
	private static final String ERROR_MESSAGE_PREFIX = "模块 module ID 不能出现 ";
	private static final int majorErrorCode=130;
	static {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put(" ", "空格");
		map.put(".", "\".\"号");
		map.put(">", ">号");
		map.put(":", ":号");
		map.put("#", "#号");
		map.put("[", "[号");
		map.put("]", "]号");
		map.put("+", "+号");
		map.put("|", "|号");
		map.put("~", "~号");
		map.put("\"", "\"号");
		map.put("=", "=号");
		map.put("(", "(号");
		map.put(")", ")号");
		map.put("*", "*号");
		invalidCharactersMap = Collections.unmodifiableMap(map);
	}

	static final String getErrorMessage(String invalidCharacter) {
		return ERROR_MESSAGE_PREFIX + invalidCharactersMap.get(invalidCharacter);
	}

	@Override
	public void doValidate(String moduleID,
			Map<String, Object> context,
			ValidationResults<String> results) throws NullPointerException {

		// An empty ID is reported with the same NullPointerException as a null one.
		if (moduleID == null || moduleID.isEmpty()) {
			throw new NullPointerException("Module ID must not be null!");
		} else if (!StringUtils.isAsciiPrintable(moduleID)) {
			ValidationResult<String> result = ValidatorUtil
					.newErrorResult(majorErrorCode, 1);
			results.add(result);
			return;
		} else {
			for (Map.Entry<String, String> invalidCharacterEntry : invalidCharactersMap
					.entrySet()) {
				String invalidCharacter = invalidCharacterEntry.getKey();
				// Each forbidden character adds at most one error, however many times it occurs in
				// the ID.
				if (moduleID.contains(invalidCharacter)) {
					ValidationResult<String> result = ValidatorUtil
							.newErrorResult(majorErrorCode, 3,
									invalidCharactersMap.get(invalidCharacter));
					results.add(result);
				}
			}
			char[] moduleIDChars = moduleID.toCharArray();
			// Example: "myMod" adds one code 2 error, for 'M' at position 3.
			for (int i = 0; i < moduleIDChars.length; i++) {
				char moduleIDChar = moduleIDChars[i];
				if (Character.isUpperCase(moduleIDChar)) {
					ValidationResult<String> result = ValidatorUtil
							.newErrorResult(majorErrorCode, 2, moduleID, i + 1,
									moduleIDChar);
					results.add(result);
				}
			}
			// This tests the whole results object, so errors already added by another validator
			// sharing it also suppress the normal result.
			if (results.isEmpty()) {
				ValidationResult<String> result = Validators
						.newNormalResult(moduleID);
				results.add(result);
			}
			return;
		}
	}
}
