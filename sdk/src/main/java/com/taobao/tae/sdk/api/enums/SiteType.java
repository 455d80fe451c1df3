/*
 * Site groups with Chinese display names, each holding a sorted set of application site IDs.
 */
package com.taobao.tae.sdk.api.enums;

import java.util.Set;
import java.util.TreeSet;

/**
 * 站点分组类型 ：用于标识需要聚合的应用ID集合
 * 
 */
public enum SiteType {
	C2C("集市"), B2C("商城"), EXT("外店"), LPN("无名良品");

	private final String display;

	private SiteType(String display) {
		this.display = display;
	}

	public String getDisplay() {
		return display;
	}

	@Override
	public String toString() {
		return getDisplay();
	}

	/**
	 * The TreeSet keeps IDs in ascending order and ignores duplicates; only same-package code can
	 * add to it.
	 */
	private Set<Integer> applySitesIDsSet = new TreeSet<Integer>();

	void addApplySitesID(Integer value) {
		applySitesIDsSet.add(value);
	}

}
