/* Stand-in for the outside library com.taobao.commons (not served by any registry): the validation framework. */
package com.taobao.commons.validator;

public class ValidationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String errorCodeKey;
	private final String errorCodeLabel;
	private final String referenceURL;

	public ValidationException(String errorCodeKey, String errorCodeLabel, String message, String referenceURL) {
		super(message);
		this.errorCodeKey = errorCodeKey;
		this.errorCodeLabel = errorCodeLabel;
		this.referenceURL = referenceURL;
	}

	public String getErrorCodeKey() {
		return errorCodeKey;
	}

	public String getErrorCodeLabel() {
		return errorCodeLabel;
	}

	public String getReferenceURL() {
		return referenceURL;
	}
}
