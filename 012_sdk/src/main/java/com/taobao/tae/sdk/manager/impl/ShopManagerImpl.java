/*
 * Returns the current shop owner's shop through ShopDAO as an open service, or null when the owner
 * id is missing or not positive.
 */
package com.taobao.tae.sdk.manager.impl;

import com.alibaba.intl.ae.shop.modules.sdkopenservice.service.domain.ShopDTO;
import com.alibaba.intl.ae.shop.modules.sdkopenservice.service.interfaces.ShopManager;
import com.taobao.tae.sdk.dao.ShopDAO;
import com.taobao.tae.sdk.manager.BaseManager;
import com.taobao.tae.sdk.service.annotation.OpenService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@OpenService
@Service("shopManager")
public class ShopManagerImpl extends BaseManager implements ShopManager {

	@Autowired
	private ShopDAO shopDAO;
	
	public ShopDTO queryCurrentShop() {
		Long userId = getCurrentShopOwner().getId();
		if (userId==null||userId<=0) {
			return null;
		}
		return shopDAO.queryByUserId(userId);
	}
}
