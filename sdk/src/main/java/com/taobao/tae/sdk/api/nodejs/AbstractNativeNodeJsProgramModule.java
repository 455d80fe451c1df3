/*
 * Base for Node.js-backed modules. The constructor fixes availability once: the executor must be
 * usable, and the system property named by the subclass must be present. It then calls init, which
 * prepares each required Node.js module directory and then runs the doInit hook. Both hooks run
 * during super construction, before any subclass instance field is assigned.
 */
package com.taobao.tae.sdk.api.nodejs;

import com.taobao.tae.sdk.api.nodejs.util.NodeJsUtil;

import java.util.List;

import javax.annotation.Nonnull;

import org.apache.commons.lang.StringUtils;

/**
 * Node.js模块<br>
 */
abstract public class AbstractNativeNodeJsProgramModule implements NativeNodeJsProgramModule {

	private final boolean available;

	protected AbstractNativeNodeJsProgramModule() {
		String enabledSystemPropertyName = getEnabledSystemPropertyName();
		// Only the presence of the property counts, so any value, even "false", enables the
		// module.
		available =
			NativeNodeJsExecutor.isAvailable() && StringUtils.isNotBlank(enabledSystemPropertyName)
					&& System.getProperty(enabledSystemPropertyName) != null;

		init();
	}

	@Override
	public final void init() {
		// 初始化nodejs模块目录
		List<String> requiredNodeJsModulesList = getRequiredNodeJsModulesList();
		for (String requiredNodeJsModule : requiredNodeJsModulesList) {
			NodeJsUtil.initNodeJsModule(requiredNodeJsModule);
		}

		doInit();
	}

	protected void doInit() {
	}

	@Override
	@Nonnull
	public abstract List<String> getRequiredNodeJsModulesList();

	@Override
	public boolean isAvailable() {
		return this.available;
	}

	/**
	 * 模块可用的开关系统属性名称
	 * 
	 * @return 系统属性名称
	 */
	@Nonnull
	protected abstract String getEnabledSystemPropertyName();
}
