/* Stand-in for the outside library com.taobao.commons (not served by any registry): the validation framework. */
package com.taobao.commons.validator;

public enum ValidationResultStatus {
	NORMAL(0), WARN(1), ERROR(2);

	private final int value;

	ValidationResultStatus(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
