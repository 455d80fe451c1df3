package com.taobao.tae.common.context;

import java.io.Serializable;

/**
 * A registered type: its number and its name (AbstractType, ProductType, UseType).
 */
public class Enumerable implements Serializable {

	private static final long serialVersionUID = 1L;

	protected final int value;

	protected final String name;

	protected Enumerable(int value, String name) {
		this.value = value;
		this.name = name;
	}
}
