package com.taobao.tae.sdk.api.nodejs;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Node.js模块<br>
 */
public interface NativeNodeJsProgramModule {

	/**
	 * AbstractNativeNodeJsProgramModule makes this final and calls it from its constructor.
	 */
	void init();

	/**
	 * 所需用到的node.js模块列表
	 * 
	 * @return 所需用到的node.js模块列表
	 */
	@Nonnull
	List<String> getRequiredNodeJsModulesList();

	/**
	 * 是否可用
	 * 
	 * @return 模块是否可用
	 */
	boolean isAvailable();
}
