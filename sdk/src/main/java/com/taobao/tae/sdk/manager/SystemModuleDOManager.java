package com.taobao.tae.sdk.manager;

import com.taobao.tae.sdk.model.SystemModuleDO;

import java.util.List;

import javax.annotation.Nullable;

/**
 * <p>
 * 系统模块DO管理器
 * </p>
 * 
 * @see SystemModuleDO
 */
public interface SystemModuleDOManager {

	/**
	 * <p>
	 * 根据系统模块缩写获取系统模块
	 * </p>
	 * 
	 * @param moduleShortName
	 *            系统模块名称
	 * @param templateType
	 *            模板类型
	 * @return 系统模块
	 */
	@Nullable
	public SystemModuleDO findModuleByShortName(String moduleShortName, String templateType);

	/**
	 * <p>
	 * 获取系统模块列表
	 * </p>
	 * 
	 * @return
	 */
	List<SystemModuleDO> queryAllSystemModules();

}
