/*
 * Exposes product-group queries scoped to the current shop owner as an open service. Each method
 * returns an empty list, never null, when the owner id is missing or not positive or when the
 * group argument is missing or invalid. Otherwise it delegates to ProductGroupDAO with the owner
 * id.
 */
package com.taobao.tae.sdk.manager.impl;

import com.alibaba.intl.ae.shop.modules.sdkopenservice.service.domain.ProductGroupDTO;
import com.alibaba.intl.ae.shop.modules.sdkopenservice.service.interfaces.ProductGroupManager;
import com.taobao.tae.sdk.dao.ProductGroupDAO;
import com.taobao.tae.sdk.manager.BaseManager;
import com.taobao.tae.sdk.service.annotation.OpenService;

import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@OpenService
@Service("productGroupManager")
public class ProductGroupManagerImpl extends BaseManager implements ProductGroupManager {
	
	@Autowired
	private ProductGroupDAO aeProductGroupDAO;

	public List<ProductGroupDTO> queryProductGroupById(Long[] productGroupId) {
		Long userId = getCurrentShopOwner().getId();
		if (userId==null||userId<=0) {
			return Collections.emptyList();
		}
		if (productGroupId==null||productGroupId.length<=0) {
			return Collections.emptyList();
		}
		return aeProductGroupDAO.queryProductGroupById(userId, productGroupId);
	}

	@Override
	public List<ProductGroupDTO> querySubProductGroupById(Long productGroupId) {
		Long userId = getCurrentShopOwner().getId();
		if (userId==null||userId<=0) {
			return Collections.emptyList();
		}
		// Unlike the product-group filter in the item queries, group id 0 is rejected here.
		if (productGroupId==null||productGroupId<=0) {
			return Collections.emptyList();
		}
		return aeProductGroupDAO.querySubProductGroupById(userId, productGroupId);
	}

	@Override
	public List<ProductGroupDTO> queryAll() {
		Long userId = getCurrentShopOwner().getId();
		if (userId==null||userId<=0) {
			return Collections.emptyList();
		}
		return aeProductGroupDAO.queryAll(userId);
	}
}
