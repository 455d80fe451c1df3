/*
 * Module types with numeric codes 0 to 4 and labels read from messages; lookup by code defaults to
 * LOCAL.
 */
package com.taobao.tae.sdk.api.enums;

import com.taobao.commons.util.message.CallerClassMessage;

import javax.annotation.Nonnull;

/**
 * 模块类型值列表，以便在附加之前进行解析特定的类型
 *
 */
public enum ModuleType {
	UNKNOWN(0),
	/**
	 * 系统模块类型（商品）
	 */
	SYSTEM(1),
	/**
	 * 本地模块类型，例如：社区等
	 */
	LOCAL(2),
	/**
	 * 本地JS模块类型
	 */
	JS(3),
	/**
	 * Taobao API模块类型
	 */
	TAE(4);
	private final int value;
	/**
	 * 文本标签
	 */
	private final String label;
	private final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;

	/**
	 * 构造函数
	 * 
	 * @param value
	 */
	ModuleType(int value) {
		// The key strings are the same as BizType's, for example "label.1" for code 1.
		this.label = this.defaultMessage.getMessage("label." + value);
		this.value = value;
	}

	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @return the value
	 */
	public int getValue() {
		return this.value;
	}

	@Nonnull
	public static ModuleType toModuleType(int moduleTypeValue) {
		for (ModuleType type : values()) {
			if (moduleTypeValue == type.getValue()) {
				return type;
			}
		}
		// An unmatched code falls back to LOCAL, not UNKNOWN; UNKNOWN is returned only for 0.
		return LOCAL;
	}

}
