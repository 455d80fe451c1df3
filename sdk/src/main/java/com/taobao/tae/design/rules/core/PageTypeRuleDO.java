package com.taobao.tae.design.rules.core;

/**
 * The rule of a page type (the older form of a page rule, kept for ProductRuleDO.getPageTypeRulesMap).
 */
@Deprecated
public class PageTypeRuleDO {

	private Integer id;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}
}
