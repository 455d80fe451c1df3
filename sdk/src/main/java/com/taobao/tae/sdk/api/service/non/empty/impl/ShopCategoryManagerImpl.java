/*
 * Holds one shop category created in the constructor and answers every lookup from it. Both
 * queryById overloads return that same instance, while querySubCategories and queryAll return the
 * shared single-element list.
 */
package com.taobao.tae.sdk.api.service.non.empty.impl;

import com.taobao.tae.openservice.domain.OpenShopCategoryDO;
import com.taobao.tae.openservice.service.ShopCategoryManager;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;

@Resource(name = "shopCategoryManager")
public class ShopCategoryManagerImpl implements ShopCategoryManager {
	private final List<OpenShopCategoryDO> openShopCategoriesList;
	
	public ShopCategoryManagerImpl() {
		openShopCategoriesList = Arrays.asList(createOpenShopCategory());
	}
	
	OpenShopCategoryDO createOpenShopCategory() {
		OpenShopCategoryDO instance = new OpenShopCategoryDO();
		instance.setIconUrl("http://icon.taobao.com");
		instance.setId(1);
		instance.setName("Clothes");
		instance.setParentId(0);
		instance.setShopId(1);
		return instance;
	}

	public OpenShopCategoryDO queryById(Integer id) {
		// get(0) cannot fail, because the constructor always stores exactly one category. Any id,
		// even null, returns that same object, so edits to it are seen by every caller.
		return openShopCategoriesList.get(0);
	}

	public List<OpenShopCategoryDO> querySubCategories(Integer catId) {
		return openShopCategoriesList;
	}

	public List<OpenShopCategoryDO> queryAll() {
		return openShopCategoriesList;
	}

	public OpenShopCategoryDO queryById(String id) {
		return openShopCategoriesList.get(0);
	}
}
