/*
 * A checked exception that carries only a message, which it hands to Exception.
 */
package com.taobao.tae.exception;

public class CategoryException extends Exception {

	private static final long serialVersionUID = 1L;

	public CategoryException(String message) {
		super(message);
	}
}
