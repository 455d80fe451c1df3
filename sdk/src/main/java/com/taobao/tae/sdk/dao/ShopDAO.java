/*
 * Declares shop storage: the current default shop, which may be null, and the shops of a user id.
 */
package com.taobao.tae.sdk.dao;

import com.taobao.tae.openservice.domain.OpenShopDO;

import java.util.List;

import javax.annotation.Nullable;

public interface ShopDAO extends GenericDAO<OpenShopDO, Integer> {
	/**
	 * 取当前默认的ShopDO
	 * 
	 * @return
	 */
	@Nullable
	OpenShopDO getActiveShop();
    
	List<OpenShopDO> queryShopsByUser(long userId);
}
