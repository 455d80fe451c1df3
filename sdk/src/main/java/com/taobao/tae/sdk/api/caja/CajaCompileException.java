/*
 * Checked exception raised when Caja parsing or compilation fails, carrying a readable message
 * and, where available, the underlying cause.
 */
package com.taobao.tae.sdk.api.caja;

public class CajaCompileException extends Exception {

	private static final long serialVersionUID = 1L;

	public CajaCompileException() {
		super();
	}

	public CajaCompileException(String message, Throwable cause) {
		super(message, cause);
	}

	public CajaCompileException(String message) {
		super(message);
	}

	public CajaCompileException(Throwable cause) {
		super(cause);
	}
}
