/* Stand-in for the outside library com.taobao.commons (not served by any registry): the validation framework. */
package com.taobao.commons.validator;

public interface ValidationResult<R> {

	R getValue();

	String getMessage();

	ValidationResultStatus getStatus();

	ValidationException getException();

	boolean isValid();
}
