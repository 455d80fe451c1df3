/*
 * Two business types with labels read from messages; an unknown numeric code maps to MARKET.
 */
package com.taobao.tae.sdk.api.enums;

import com.taobao.commons.util.message.CallerClassMessage;

import javax.annotation.Nonnull;

/**
 * AliExpress业务类型枚举
 * 
 */
public enum BizType {
	TMALLBRAND(1), MARKET(2);
	private final int value;
	private final String label;
	private final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;

	BizType(int value) {
		// The label comes from the key "label." plus the value, for example "label.2" for MARKET.
		this.label = this.defaultMessage.getMessage("label." + value);
		this.value = value;
	}

	/**
	 * @return the value
	 */
	public int getValue() {
		return this.value;
	}

	/**
	 * @return the label
	 */
	public String getLabel() {
		return this.label;
	}

	@Nonnull
	public static BizType toBizType(int bizTypeValue) {
		for (BizType type : values()) {
			if (bizTypeValue == type.getValue()) {
				return type;
			}
		}
		return MARKET;
	}
}
