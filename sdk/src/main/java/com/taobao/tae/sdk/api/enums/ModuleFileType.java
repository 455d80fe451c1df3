/*
 * Module file types LESS (1) and JS (2), with labels read from messages; a lookup by code returns
 * null when no type matches.
 */
package com.taobao.tae.sdk.api.enums;

import com.taobao.commons.util.message.CallerClassMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 模块文件类型枚举，例如：LESS文件
 * 
 */
public enum ModuleFileType {
	/**
	 * LESS文件
	 */
	LESS_FILE(1),
	JS_FILE(2);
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
	ModuleFileType(int value) {
		this.value = value;
		// The label key is "module.filetype." plus the value, for example "module.filetype.1".
		this.label = this.defaultMessage.getMessage("module.filetype." + value);
	}

	/**
	 * @return the label
	 */
	public String getLabel() {
		return this.label;
	}

	/**
	 * @return the value
	 */
	public int getValue() {
		return this.value;
	}

	@Override
	public String toString() {
		// Prints the numeric code, for example "2" for JS_FILE, not the constant name.
		return Integer.toString(this.value);
	}

	/**
	 * 根据参数获取模块文件类型枚举值
	 * 
	 * @param moduleFileTypeValue
	 *            模块文件类型参数
	 * @return 模块文件类型枚举值
	 */
	public static ModuleFileType toModuleFileType(int moduleFileTypeValue) {
		for (ModuleFileType type : values()) {
			if (moduleFileTypeValue == type.getValue()) {
				return type;
			}
		}
		// There is no default type: an unknown code such as 3 returns null.
		return null;
	}

	/**
	 * 模块文件类型枚举值列表
	 * 
	 * @return 模块文件类型枚举值列表
	 */
	public static List<String> toList() {
		List<String> moduleFileType = new ArrayList<String>();
		for (ModuleFileType type : values()) {
			// The list holds labels in declaration order, not codes.
			moduleFileType.add(type.getLabel());
		}
		return moduleFileType;
	}
}
