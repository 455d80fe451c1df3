/*
 * Wraps a list of SystemModule objects under the JSON key "system-modules-list", and its toString
 * renders the whole wrapper through JacksonUtil.toJSON.
 */
package com.taobao.tae.sdk.api.json.module;

import com.google.common.collect.Lists;
import com.taobao.tae.sdk.api.util.JacksonUtil;

import java.util.List;

import javax.annotation.Nonnull;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 模块列表模块
 */
public class SystemModulesList {

	@JsonProperty("system-modules-list")
	private List<SystemModule> systemModulesList;

	/**
	 * @return the systemModulesList
	 */
	@Nonnull
	public List<SystemModule> getSystemModulesList() {
		// Creates and keeps an empty ArrayList when the field is null, which upholds the @Nonnull
		// promise even after a null was set.
		if (systemModulesList == null) {
			systemModulesList = Lists.newArrayList();
		}
		return systemModulesList;
	}

	/**
	 * @param systemModulesList
	 *            the systemModulesList to set
	 */
	public void setSystemModulesList(List<SystemModule> systemModulesList) {
		this.systemModulesList = systemModulesList;
	}

	@Override
	public String toString() {
		return JacksonUtil.toJSON(this);
	}
}
