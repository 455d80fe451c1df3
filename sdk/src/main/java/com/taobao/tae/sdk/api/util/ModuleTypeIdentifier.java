package com.taobao.tae.sdk.api.util;

import com.taobao.tae.sdk.api.enums.ModuleType;

import javax.annotation.Nullable;

/**
 * 根据模块类型名称识别模块类型
 */
public interface ModuleTypeIdentifier {

	/**
	 * 根据模块类型名称识别模块类型
	 * 
	 * @param moduleTypeName
	 *            模块类型名称
	 * @return 模块类型对象的引用，null时表示未找到对应的模块类型
	 * @throws NullPointerException
	 *             模块类型名称为null
	 */
	@Nullable
	ModuleType identify(String moduleTypeName) throws NullPointerException;

}
