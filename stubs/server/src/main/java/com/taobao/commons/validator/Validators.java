/*
 * Stand-in for the outside library com.taobao.commons (not served by any registry): factories of
 * validation results. A coded result takes its text from META-INF/messages/validators.properties,
 * key "<module code>.<major>.<minor>" (a java.text.MessageFormat pattern), its title from the same key
 * with ".label" and its help address from ".url"; its code reads "<module code>/<major>/<minor>".
 */
package com.taobao.commons.validator;

import java.text.MessageFormat;
import java.util.Arrays;

import com.taobao.commons.util.message.CallerClassMessage;

public final class Validators {

	private static final String BUNDLE = "validators";

	private Validators() {
	}

	public static <R> ValidationResults<R> newValidationResults() {
		return new ValidationResults<R>();
	}

	public static <R> ValidationResults<R> emptyValidationResults() {
		return new ValidationResults<R>();
	}

	public static <R> ValidationResult<R> newNormalResult(R value) {
		return new ValidationResultSupport<R>(value);
	}

	public static <R> ValidationResult<R> newErrorResult(String moduleCode, int major, int minor, Object... args) {
		return new ValidationResultSupport<R>(ValidationResultStatus.ERROR, newException(moduleCode, major, minor, args));
	}

	public static <R> ValidationResult<R> newWarnResult(String moduleCode, int major, int minor, Object... args) {
		return new ValidationResultSupport<R>(ValidationResultStatus.WARN, newException(moduleCode, major, minor, args));
	}

	private static ValidationException newException(String moduleCode, int major, int minor, Object... args) {
		String key = moduleCode + "." + major + "." + minor;
		String code = moduleCode + "/" + major + "/" + minor;
		String pattern = CallerClassMessage.DEFAULT.lookup(BUNDLE, key);
		String message = pattern == null ? code + " " + Arrays.toString(args) : MessageFormat.format(pattern, args);
		String label = CallerClassMessage.DEFAULT.lookup(BUNDLE, key + ".label");
		return new ValidationException(code, label == null ? code : label, message,
				CallerClassMessage.DEFAULT.lookup(BUNDLE, key + ".url"));
	}
}
