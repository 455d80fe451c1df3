package com.taobao.tae.design.rules.core;

/**
 * A module that a layout inserts by itself, by module id.
 */
public class InsertModuleRuleDO {

	private String moduleId;

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}
}
