package com.taobao.tae.sdk.api.enums;

/**
 * 模块的功能类型值列表，数据类型一一对应，(如:普通模块和JS模块与TAE API功能模块)之间互不支持，
 * 以便在附加之前进行解析特定的模块功能类型
 * 
 */
public enum ModuleFunctionType {
	/**
	 * 普通模块分组类型，支持商品分组、店铺内搜索、自定义模块、模块嵌套、广告区域、橱窗(不支持:E站点、客户分组、客户群)
	 * 
	 * @see com.taobao.tae.sdk.api.enums.ModuleType#LOCAL
	 * @see com.taobao.tae.sdk.api.enums.ModuleType#SYSTEM
	 */
	GENERAL,
	/**
	 * JS模块分组类型，支持JS模块
	 * 
	 * @see com.taobao.tae.sdk.api.enums.ModuleType#JS
	 */
	JS,
	/**
	 * TAE
	 * API功能模块分组类型，支持E站点、客户分组、客户群。不支持商品分组、店铺内搜索、自定义模块、模块嵌套、橱窗，也就是说，不需要支持其归属站点属性
	 * 
	 * @see com.taobao.tae.sdk.api.enums.ModuleType#TAE
	 */
	TAE
}
