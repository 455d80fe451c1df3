/* Stand-in for the outside library com.taobao.commons (not served by any registry): the validation framework. */
package com.taobao.commons.validator;

public class ValidationResultSupport<R> implements ValidationResult<R> {

	private final R value;
	private ValidationResultStatus status = ValidationResultStatus.NORMAL;
	private ValidationException exception;

	public ValidationResultSupport(R value) {
		this.value = value;
	}

	ValidationResultSupport(ValidationResultStatus status, ValidationException exception) {
		this(null);
		this.status = status;
		this.exception = exception;
	}

	@Override
	public R getValue() {
		return value;
	}

	@Override
	public String getMessage() {
		return exception == null ? null : exception.getMessage();
	}

	@Override
	public ValidationResultStatus getStatus() {
		return status;
	}

	@Override
	public ValidationException getException() {
		return exception;
	}

	@Override
	public boolean isValid() {
		return getStatus() != ValidationResultStatus.ERROR;
	}

	@Override
	public String toString() {
		return getStatus() + ": " + getMessage();
	}
}
