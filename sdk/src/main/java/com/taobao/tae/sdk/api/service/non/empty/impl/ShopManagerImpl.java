/*
 * Stands in for a shop service: queryCurrentShop builds a new sample shop on every call, so its
 * open time is the moment of that call and callers never share an instance.
 */
package com.taobao.tae.sdk.api.service.non.empty.impl;

import com.alibaba.intl.ae.shop.modules.sdkopenservice.service.domain.ShopDTO;
import com.alibaba.intl.ae.shop.modules.sdkopenservice.service.interfaces.ShopManager;

import java.util.Date;

import javax.annotation.Resource;

@Resource(name = "shopManager")
public class ShopManagerImpl implements ShopManager {
	@Override
	public ShopDTO queryCurrentShop() {
		return createShop();
	}

	private ShopDTO createShop() {
		ShopDTO shopDTO = new ShopDTO();
		shopDTO.setOpenTime(new Date());
		shopDTO.setUserId(1L);
		shopDTO.setShopName("sampleshop");
		shopDTO.setShopNumber(502216);
		shopDTO.setShopUrl("www.aliexpress.com/store/502216");
		return shopDTO;
	}

}
