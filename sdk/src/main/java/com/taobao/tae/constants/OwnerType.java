/*
 * Four owner kinds, each with a fixed integer code from 1 to 4 returned by getValue.
 */
package com.taobao.tae.constants;

public enum OwnerType {
	OFFICIAL(1), ISV(2), DESIGNER(3), TAE_DESIGNER(4);
	private int value;

	private OwnerType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
