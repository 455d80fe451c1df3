/*
 * Declares storage of system properties, adding a lookup of one property by key that may return
 * null.
 */
package com.taobao.tae.sdk.dao;

import com.taobao.tae.sdk.model.SystemPropertyDO;

import javax.annotation.Nullable;

public interface SystemPropertyDAO extends GenericDAO<SystemPropertyDO, Integer> {
	
	/**
	 * 按给定的key找一个属性
	 * @param keyValue
	 * @return
	 */
	@Nullable
	SystemPropertyDO findPropertyByKey(String keyValue);
}
