package com.taobao.tae.sdk.exception;

/**
 * The base of the SDK's own checked exceptions.
 */
public class ApplicationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ApplicationException() {
		super();
	}

	public ApplicationException(String message) {
		super(message);
	}
}
